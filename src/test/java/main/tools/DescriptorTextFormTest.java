package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import testutil.JobRunner;

/** The descriptor and meta-object files the jobs read: what getObjects reads, save writes back unchanged. */
public class DescriptorTextFormTest {

    static final String P = "velverix.objects.impl.";

    @Test
    public void eachDescriptorClassWritesBackTheTextItRead() throws Exception {
        JobRunner job = new JobRunner("DescriptorTextForm");
        String meta = "HT=" + P + "ObjectHomogeneousTexture;GPS=" + P + "ObjectGPSCoordinate;SC=" + P + "ObjectIntVector\n10;-2;1,2;3\n49.2,-16.5\n7\n";
        String[][] cases = {
            {"ObjectSignatureSQFD", "0.5:0.0,1.5;0.5:3.0,4.0\n"}, {"ObjectColorLayout", "1,2;3;-4,5\n"},
            {"ObjectHomogeneousTexture", "10;20;1,2;3,4\n"}, {"ObjectIntVector", "5,-6,70000\n"}, {"ObjectShortVector", "1,-2,300\n"},
            {"ObjectByteVector", "1,-2,127\n"}, {"ObjectGPSCoordinate", "49.2,16.6\n"},
            {"MetaObjectFixedMap", meta}, {"MetaObjectSAPIRWeightedDist2", meta}, {"MetaObjectSAPIRWeightedDist3", "\n"}};
        for (String[] c : cases) {
            String text = "#objectKey a\n" + c[1] + "#objectKey b\n" + c[1];
            String in = job.write(c[0] + ".data", text).toString();
            Tools.save(Tools.getObjects(P + c[0], in).iterator(), in + ".out");
            assertEquals(text, job.read(c[0] + ".data.out"), c[0]);
        }
    }

    @Test
    public void truncatedMetaObjectIsAnErrorNotTheEndOfTheFile() throws Exception {
        JobRunner job = new JobRunner("DescriptorTextFormTruncated");
        String in = job.write("meta.data", "#objectKey a\nSC=" + P + "ObjectIntVector;EH=" + P + "ObjectByteVector\n1,2\n").toString();
        assertThrows(IllegalStateException.class, () -> Tools.getObjects(P + "MetaObjectFixedMap", in));
    }
}

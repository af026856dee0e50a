/*
 * Tests the velverix3 JSON export. SketchIntoObjectsMuxerForVelverix3 joins each vector with its
 * 205-bit and 256-bit sketches by locator and writes one JSON object per record, and
 * Tools.tranformLAOforJSON turns each descriptor of a meta object into JSON. Outputs are compared
 * with JSONObject.similar, so key order does not matter.
 */
package main.tools.velverix3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.JobRunner;
import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;
import velverix.objects.impl.MetaObjectSAPIRWeightedDist2;

/** JSON export of vectors joined with their sketches; the JSON form of each MPEG-7 descriptor. */
public class SketchIntoObjectsMuxerForVelverix3Test {

    @Test
    public void writesOneJsonPerVectorWithItsSketches() throws Exception {
        JobRunner job = new JobRunner("SketchIntoObjectsMuxerForVelverix3");
        job.write("vectors.data", "#objectKey 0000028271\n1.5,2,3\n#objectKey 0000000007\n0,-1,0.25\n");
        job.write("205b.data", "#objectKey 0000028271\n5\n#objectKey 0000000007\n0\n");
        job.write("256b.data", "#objectKey 0000000007\n-1,3\n#objectKey 0000028271\n1\n");
        // Arguments are the vector file, an empty string and the output file. The sketch files are
        // written as 205b.data and 256b.data at the job folder root.
        job.run(SketchIntoObjectsMuxerForVelverix3.class, 60, "vectors.data", "", "out.json");
        // Records are separated by a comma and a newline.
        String[] lines = job.read("out.json").split(",\n");
        assertEquals(2, lines.length);
        // The _id is the locator without leading zeros, so 0000028271 becomes 28271. The 256-bit
        // file lists the objects in the other order, yet each object gets its own sketch, so
        // sketches are matched by locator rather than by position.
        assertTrue(new JSONObject(lines[0]).similar(new JSONObject(
                "{\"_id\": \"28271\", \"decaf_float\": [1.5, 2, 3], \"sk205_long\": [5], \"sk256_long\": [1]}")), lines[0]);
        // A sketch stored as 0 is exported as an empty array.
        assertTrue(new JSONObject(lines[1]).similar(new JSONObject(
                "{\"_id\": \"7\", \"decaf_float\": [0, -1, 0.25], \"sk205_long\": [], \"sk256_long\": [-1, 3]}")), lines[1]);
    }

    @Test
    public void vectorWithoutItsSketchStopsTheExport() throws Exception {
        JobRunner job = new JobRunner("SketchIntoObjectsMuxerForVelverix3Missing");
        job.write("vectors.data", "#objectKey 1\n1,2\n#objectKey 2\n3,4\n");
        job.write("205b.data", "#objectKey 2\n5\n");
        job.write("256b.data", "");
        // Vector 1 has no entry in 205b.data, so the job must stop with a non-zero exit code.
        job.run(SketchIntoObjectsMuxerForVelverix3.class, 60, "vectors.data", "", "out.json");
        assertNotEquals(0, job.exitCode);
        assertTrue(job.err.contains("Objects do not correspond. Locator of LAO: 1"), job.err);
    }

    @Test
    public void descriptorsTransformToTheirJsonForm() throws Exception {
        JobRunner job = new JobRunner("TranformLAOforJSON");
        // The header names each descriptor's key and class, and the following lines hold one
        // descriptor each, in the same order.
        String file = job.write("meta.data", "#objectKey 42\nCL=velverix.objects.impl.ObjectColorLayout;CS=velverix.objects.impl.ObjectShortVector;"
                + "EH=velverix.objects.impl.ObjectByteVector;HT=velverix.objects.impl.ObjectHomogeneousTexture;"
                + "SC=velverix.objects.impl.ObjectIntVector;GPS=velverix.objects.impl.ObjectGPSCoordinate\n"
                + "1,2;3;4,5\n1,2,3\n1,-2\n10;20;1,2;3,4\n5,6\n49.2,16.6\n").toString();
        MetaObject meta = (MetaObject) main.tools.Tools.getObject(file, "42", MetaObjectSAPIRWeightedDist2.class.getName());
        JSONObject json = new JSONObject();
        for (Map.Entry<String, LocalAbstractObject> e : meta.getObjectMap().entrySet()) {
            json.put(e.getKey(), Tools.tranformLAOforJSON(e.getValue()));
        }
        // ColorLayout splits on ';' into three byte arrays, and HomogeneousTexture into avg, sigma
        // and two int arrays. Plain vectors and the GPS pair become flat arrays.
        assertTrue(new JSONObject(json.toString()).similar(new JSONObject("{\"CL\": {\"YCoeff_byte\": [1, 2], \"CbCoeff_byte\": [3], \"CrCoeff_byte\": [4, 5]},"
                + " \"CS\": [1, 2, 3], \"EH\": [1, -2], \"HT\": {\"avg\": 10, \"sigma\": 20, \"energy_int\": [1, 2], \"esigma_int\": [3, 4]},"
                + " \"SC\": [5, 6], \"GPS\": [49.2, 16.6]}")), json.toString());
    }
}

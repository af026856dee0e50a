package sf.deprecated.vykryvaniProstoru;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.PivotsDistanceList;
import sf.objects.impl.Sketch;

/**
 * Evaluates an experiment on the queries: for each query the experiment ranks all objects
 * by their signature files, and its sorted results are written one a line
 * ({@link ResultHolder#write}) to the output file.
 */
public class Evaluator {
    private final List<? extends LocalAbstractObject> queries;
    private final PivotsDistanceList pivotsDistanceList;
    private final Map<LocalAbstractObject, Sketch> signatureFiles;
    private final String outputFileName;

    public Evaluator(List<? extends LocalAbstractObject> queries, PivotsDistanceList pivotsDistanceList, Map<LocalAbstractObject, Sketch> signatureFiles, String outputFileName) {
        this.queries = queries;
        this.pivotsDistanceList = pivotsDistanceList;
        this.signatureFiles = signatureFiles;
        this.outputFileName = outputFileName;
    }

    /**
     * Runs the experiment for every query and writes its results to the output file.
     * @param experiment experiment ranking the objects for a query
     */
    public void evaluateExperiment(Experiment experiment) {
        // The output file is truncated when opened and closed after the last query.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFileName))) {
            for (LocalAbstractObject query : queries) {
                // Results are written in the order the experiment returns them.
                for (ResultHolder result : experiment.evaluateQuery(query, signatureFiles, pivotsDistanceList)) {
                    result.write(os);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
            // Rethrown unchecked, so a failed write is not silent; the output file may then be
            // incomplete.
            throw new UncheckedIOException(ex);
        }
    }
}

package main.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class offers a parser for .txt file with results of evaluations of
 * queries with notion of statements like "query=543", tokens like "distance computations"
 * et.c. So, this is the result file produces by running the sequential scan for
 * different methods and indexes. Can be also used to parse an approximate
 * search result file with different statements.
 */
public class KNNResultFileParser {

    private final List<EvaluatedQuery> evaluatedQueries;
    private final Integer candidateSetSize;

    /**
     * Parse the file and return the relevant informations about evaluated
     * queries.
     *
     * @param filePath path to the file
     */
    public KNNResultFileParser(String filePath) {
        this(filePath, -1);
    }

    /**
     * Parse the file and return the relevant informations about evaluated
     * queries. Only first k results are considered.
     *
     * @param filePath path to the file
     * @param k how many nearest neighbours are considered to be stored inside
     */
    public KNNResultFileParser(String filePath, int k) {
        //assuming the same number in the name of the file (besides k)
        String name = new File(filePath).getName();
        // For names like "approx-k10-accessed5000.txt", the size is the text between "accessed"
        // and the last dot, 5000 in this case.
        if (name.startsWith("approx-k")) {
            candidateSetSize = Integer.parseInt(name.substring(name.indexOf("accessed") + "accessed".length(), name.lastIndexOf(".")));
        } else {
            if (!name.contains("ground")) {
                // Every digit in the name is joined. "res-28560.txt" gives 28560, but
                // "k10-1000.txt" gives 101000.
                candidateSetSize = selectDigitsFromString(name);
            } else {
                // Ground-truth files carry no candidate set size.
                candidateSetSize = null;
            }
        }

        evaluatedQueries = new ArrayList<>();

        parse(filePath, k);
    }

    private void parse(String filePath, int k) {
        // A negative k means that all neighbours on a line are kept.
        if (k < 0) {
            k = Integer.MAX_VALUE;
        }
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {

            String locatorURI = null;
            List<String> nearestNeighbours = null;
            List<Float> distances = null;
            String firstLine = null;
            Integer time = null;
            Integer distanceComputations = null;
            try {
                // the end of the file is reached through the NullPointerException on the null line
                while (true) {
                    String line = br.readLine();
                    // The time is the text after the first space. It is reset at each header, so
                    // it must appear after the header of its query.
                    if (line != null && line.startsWith("OperationTime")) {
                        String timeS = line.substring(line.indexOf(" ") + 1);
                        time = Integer.parseInt(timeS);
                    }
                    // A line holding "returned" or "query=" starts a new query and closes the
                    // previous one.
                    if (line == null || line.contains("returned") || line.contains("query=")) {
                        if (locatorURI != null) {
                            EvaluatedQuery evaluatedQuery = new EvaluatedQuery(distanceComputations, firstLine, locatorURI, nearestNeighbours, distances, candidateSetSize, time);
                            //prevent two different queries having the same name to have entries
                            //problem can occur to be frequently repeated queries
                            if (!evaluatedQueries.contains(evaluatedQuery)) {
                                evaluatedQueries.add(evaluatedQuery);
                            } else {
                                Logger.getLogger(KNNResultFileParser.class.getName()).log(Level.WARNING, "Query evaluated again: {0}", new Object[]{locatorURI});
                            }
                        }

                        firstLine = line;
                        if (line.contains("returned")) {
                            // The locator is the text inside the first pair of parentheses.
                            locatorURI = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
                        } else {
                            locatorURI = line.substring(line.indexOf("query=") + "query=".length());
                        }
                        nearestNeighbours = new ArrayList<>();
                        distances = new ArrayList<>();
                        time = null;
                    }
                    // Result lines look like "0.5: 12, 0.7: 40", which gives distances [0.5, 0.7]
                    // and neighbours ["12", "40"].
                    if (Character.isDigit(line.charAt(0))) {
                        String[] split = line.split(", ");
                        // The k limit applies to each line separately. Further result lines for
                        // the same query keep appending.
                        for (int i = 0; i < Math.min(k, split.length); i++) {
                            String[] pair = split[i].split(": ");
                            nearestNeighbours.add(pair[1]);
                            distances.add(Float.parseFloat(pair[0]));
                        }
                    }
                    if (line.contains("distance computations")) {
                        // The value starts two characters after the token, as in "distance
                        // computations: 1234". It is not reset at a header, so a query without
                        // this line keeps the previous value.
                        String distCompS = line.substring(line.indexOf("distance computations") + "distance computations".length() + 2);
                        distanceComputations = Integer.parseInt(distCompS);
                    }
                }
            } catch (NullPointerException ex) {
                // The summary is logged only when at least one query was parsed.
                if (!evaluatedQueries.isEmpty()) {
                    Logger.getLogger(KNNResultFileParser.class.getName()).log(Level.INFO, "Candidate set size: {0}, found {1} evaluated queries, first with {2} neighbours.", new Object[]{candidateSetSize, evaluatedQueries.size(), evaluatedQueries.get(0).nearestNeighbours.size()});
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(KNNResultFileParser.class.getName()).log(Level.SEVERE, null, ex);
            // I/O failures are logged and rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Return the parsed queries as the list.
     *
     * @return the parsed queries as the list
     */
    public List<EvaluatedQuery> getEvaluatedQueries() {
        return evaluatedQueries;
    }

    /**
     * Return the number of evaluated queries
     *
     * @return the number of evaluated queries
     */
    public int getNumberOfEvaluatedQueries() {
        return evaluatedQueries.size();
    }

    public Integer getCandidateSetSize() {
        return candidateSetSize;
    }

    /**
     * All digits are joined in order. The result is null when there are none, and a long digit run
     * throws NumberFormatException.
     */
    private Integer selectDigitsFromString(String s) {
        String ret = "";
        for (int i = 0; i < s.length(); i++) {
            char charAt = s.charAt(i);
            if (Character.isDigit(charAt)) {
                ret += charAt;
            }
        }
        if ("".equals(ret)) {
            return null;
        } else {
            return Integer.parseInt(ret);
        }
    }

    /**
     * A crucial information about one query is stored here.
     */
    public static class EvaluatedQuery {

        private final String locatorURI;
        private final List<Integer> nearestNeighbours;
        private final List<Float> distances;
        private final Integer candidateSetSize;
        private final Integer time;
        private final Integer distanceComputations;
        private final String firstLine;

        public EvaluatedQuery(Integer distanceComputations, String firstLine, String locatorURI, List<String> nearestNeighbours, List<Float> distances, Integer candidateSetSize) {
            this(distanceComputations, firstLine, locatorURI, nearestNeighbours, distances, candidateSetSize, null);
        }

        public EvaluatedQuery(Integer distanceComputations, String firstLine, String locatorURI, List<String> nearestNeighbours, List<Float> distances, Integer candidateSetSize, Integer time) {
            this.locatorURI = locatorURI;
            // Neighbour ids are stored as integers.
            this.nearestNeighbours = Tools.transformStringsToIntegers(nearestNeighbours);
            this.distances = distances;
            this.candidateSetSize = candidateSetSize;
            this.distanceComputations = distanceComputations;
            this.time = time;
            this.firstLine = firstLine;
        }

        public String getLocatorURI() {
            return locatorURI;
        }

        /**
         * Return the neighbours closest to the query. The list should be ordered
         * by distance ascending. Nearest neighbours lists can be compared to each
         * other. But to get recall these lists should be evaluated as sets.
         *
         * @return the neighbours closest to the query
         */
        public List<Integer> getNearestNeighbours() {
            return nearestNeighbours;
        }

        /**
         * Return the set of nearest neighbours (ignoring the order). This is good
         * for calculating the recall.
         *
         * @return the set of nearest neighbours (ignoring order besides other
         * things)
         */
        public Set<Integer> getNearestNeighboursSet() {
            // A new set is built on every call.
            return new HashSet<>(nearestNeighbours);
        }

        public List<Float> getDistances() {
            return distances;
        }

        public Integer getCandidateSetSize() {
            return candidateSetSize;
        }

        public String getFirstLine() {
            return firstLine;
        }

        public Integer getTime() {
            return time;
        }

        public Integer getDistanceComputations() {
            return distanceComputations;
        }

        @Override
        public int hashCode() {
            try {
                // Numeric locators hash by value, so "007" and "7" agree, which matches equals.
                int parseInt = Integer.parseInt(locatorURI);
                return Integer.hashCode(parseInt);
            } catch (NumberFormatException ex) {
                return locatorURI.hashCode();
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }

            final EvaluatedQuery other = (EvaluatedQuery) obj;
            // Two numeric locators compare as numbers. If either is not numeric, plain string
            // equality is used.
            try {
                Integer thisInt = Integer.parseInt(locatorURI);
                Integer oInt = Integer.parseInt(other.locatorURI);
                return thisInt.equals(oInt);
            } catch (NumberFormatException ex) {
                return locatorURI.equals(other.locatorURI);
            }
        }

        /**
         * Print the evaluated query to the out.
         *
         * @param prefix the prefix to precede the query locator
         * @param out where to print the queries neighbours
         */
        public void print(String prefix, PrintStream out) {
            // A null prefix reprints the original header line. Otherwise the header is the prefix
            // followed by the locator.
            if (prefix == null) {
                out.println(firstLine);
            } else {
                out.println(prefix + locatorURI);
            }
            // This writes the same "distance: locator" format the parser reads. distances must be
            // at least as long as nearestNeighbours.
            for (int i = 0; i < nearestNeighbours.size(); i++) {
                if (i > 0) {
                    out.print(", ");
                }
                Float dist = distances.get(i);
                Integer locator = nearestNeighbours.get(i);
                out.print(dist + ": " + locator);
            }
            out.println();
        }
    }

}

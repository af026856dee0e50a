package sf.objects.sketchcreator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.impl.GenHyperplane;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.HeuristicCorrelationSubsetSearch;

/**
 * Implementation of this class transforms input object to the sketch.
 * Contains all the algorithm (main code) for creating random 'sketches'
 */
public abstract class ObjectToSketchTransformator implements Serializable{

    public static final long serialVersionUID = 736012244806410000L;

    /** Number of threads used for producing inverted sketches */
    public static final Integer PARALELISM = 8;

    /** Default tolerating for balance of found bits (+ minus to min-max allowed balance)*/
    public static final Float BALANCE_TOLERATION = 0.05f;

    /** Pivots from which the hyperplane will be created */
    protected LocalAbstractObject[] pivots;

    /** Number of sample objects */
    private int sampleObjectNumber = 0;

    /**
     * Saved the pivots to the final object
     * @param pivots pivots from which the hyperplane will be created;
     * only tuples from the pivots subintervals will be chosen to create the
     * hyperplane
     */
    public ObjectToSketchTransformator(LocalAbstractObject[] pivots) {
        this.pivots = pivots;
    }

    /**
     * Creates Transfromator from pivots externally stored data
     * @param pivotFile path to pivot file (including all pivots, which needs to be
     * chosen from)
     * @param objectClass class of objects
     * @param pivotCount count of pivots
     */
    public ObjectToSketchTransformator(String pivotFile, String objectClass,
            int pivotCount) {
        pivots  = readPivots(pivotFile, objectClass, pivotCount);
    }

    /**
     * Restores the transformator using the default deserialization
     * @param in stream from which the object is read
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException{
        // Default deserialization restores pivots and sampleObjectNumber exactly as they were
        // written.
        in.defaultReadObject();
    }

    /**
     * Returns just first <code>pivotCount</code> pivots from file
     * @param pivotFile path to pivot file
     * @param objectClass class of objects
     * @param pivotCount count of pivots to read
     * @return read pivots
     */
    protected final LocalAbstractObject[] readPivots(String pivotFile, String objectClass,
            int pivotCount){
        StreamGenericAbstractObjectIterator<LocalAbstractObject> it;
        try {
            it = new StreamGenericAbstractObjectIterator<LocalAbstractObject>(Class.forName(objectClass),
                    pivotFile);
            LocalAbstractObject[] ret = new AbstractObjectList<LocalAbstractObject>(it, pivotCount).toArray(new LocalAbstractObject[]{});
            it.close();
            return ret;
        } catch (IllegalArgumentException | IOException | ClassNotFoundException ex) {
            // Checked exceptions are wrapped, so the constructor and callers need no throws
            // clause.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Counts uncorrelated bits on the sample set and the least correlated are chosen.
     * @param finalBitsNumber number of bits
     * @param sampleSetFile path to the sample set file
     * @param objectClass class of objects
     */
    public void removeCorrelatedBits(int finalBitsNumber, String sampleSetFile, String objectClass){
        // A correlationToAchieve of 0 is passed as the default.
        removeCorrelatedBits(finalBitsNumber, sampleSetFile, objectClass, 0);
    }
    
    /**
     * Counts uncorrelated bits on the sample set and the least correlated are chosen.
     * @param finalBitsNumber number of bits
     * @param sampleSetFile path to the sample set file
     * @param objectClass class of objects
     * @param correlationToAchieve correlation which causes the counting of ineffective to correlation count of bits
     */
    public void removeCorrelatedBits(int finalBitsNumber, String sampleSetFile, String objectClass, float correlationToAchieve){
        StreamGenericAbstractObjectIterator<LocalAbstractObject> sampleSet;
        try {
            sampleSet = new StreamGenericAbstractObjectIterator<LocalAbstractObject>(Class.forName(objectClass),
                    sampleSetFile);
            // Building inverted sketches here also resets and recounts sampleObjectNumber, which
            // the correlation counter then uses.
            int[] uncorrelatedBits = getUncorrelatedBits(
                    finalBitsNumber, sampleSet, correlationToAchieve);
            sampleSet.close();
            // No balance filtering happened, so the returned indexes already refer to all bits.
            removeCorrelatedBits(uncorrelatedBits);
        } catch (ClassNotFoundException | IllegalArgumentException | IOException ex) {
            throw new RuntimeException(ex);
        }
        
    }

    /**
     * Creates inverted sketches
     * @param sampleSet objects from which the sketches will be produced
     * NO! NOT TRANSFORMED SKETCHES - JUST original OBJECTS
     */
    public List<Sketch> createInvertedSketches(Iterator<LocalAbstractObject> sampleSet){
        try {
            List<Sketch> ret = new ArrayList<>();
            int invertedSketchesCount = getInvertedSketchesCount();
            // One empty sketch per bit. Each sample object sets its own object number in the
            // sketches of the bits it has.
            for (int i = 0; i < invertedSketchesCount; i++) {
                ret.add(new Sketch(0));
            }
            int threadId = 0;
            InvertedSketchesCreatorThread[] threads =
                    new InvertedSketchesCreatorThread[PARALELISM];
            sampleObjectNumber = 0;
            // Accumulates batch sizes so every object gets a unique consecutive number across all
            // threads.
            int firstObject = 0;
            while (sampleSet.hasNext()){
                // Only this thread reads the source iterator, in batches of at most 500 objects.
                // Worker threads only see their own batch.
                AbstractObjectList<LocalAbstractObject> batch =
                        new AbstractObjectList<>(sampleSet, 500);
                // Thread slots are reused round-robin. When slot PARALELISM-1 is filled, all 8 are
                // joined before the next batch, so at most 8 workers run at once. Batch 8 then
                // goes into slot 0.
                int threadIdx =  threadId % PARALELISM;
                threads[threadIdx] =
                        new InvertedSketchesCreatorThread(
                            batch, threadId, ret, this, firstObject);
                threads[threadIdx].start();
                firstObject += batch.size();
                if(threadIdx == PARALELISM - 1){
                    for (int i = 0; i < PARALELISM; i++) {
                        threads[i].join();
                        // join() must come before reading the count; otherwise the count would be
                        // partial.
                        sampleObjectNumber += threads[i].getAndResetSampleObjectNumber();
                    }
                }
                threadId++;
            }
            
            // Joins the last, possibly incomplete, round. Slots already joined in a full round
            // return at once and add 0, because their count was reset. Slots are null only when
            // there were fewer than 8 batches.
            for (int i = 0; i < PARALELISM; i++) {
                if(threads[i] != null){
                    threads[i].join();
                    sampleObjectNumber += threads[i].getAndResetSampleObjectNumber();
                }
            }
            
            Logger.getLogger(GenHyperplane.class.getName()).
                                log(Level.INFO, "Inverted sketches Processed (sample objects count {0})",
                                new Object[]{this.sampleObjectNumber});
          
            return ret;
        } catch (InterruptedException ex) {
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Reached only after an interruption, so callers get null in that case.
        return null;
    }

    /**
     * Returns uncorrelated bit tuples with <code>tuplesLength</code> chosen from <code>finalBitsNumber</code>.<br/>
     * It is the most slow/CPU expensive if the <code>tuplesLength</code> is greater or equal to 3 (but 
     * optimal if the sketches have very different cardinalities!).
     * @param tuplesLength the length of tuples which are tested on correlation
     * @param finalBitsNumber the number of final bits
     * @param sampleSet sketches 
     * @return [ <code>tuplesLength * finalBitsNumber</code> ] uncorrelated 
     */
    private int[] getUncorrelatedBits(int tuplesLength, int finalBitsNumber, Iterator<LocalAbstractObject> sampleSet, float correlationToAchieve){
        // When at least as many bits are requested as there are pivots, this returns null without
        // reading the sample set.
        if(pivots != null && finalBitsNumber >= pivots.length)
            return null;
        List<Sketch> invertedSketches = createInvertedSketches(sampleSet);
        return getUncorrelatedBits(tuplesLength, finalBitsNumber, invertedSketches, correlationToAchieve);
    }

    /**
     * Returns uncorrelated bit tuples with <code>tuplesLength</code> chosen from <code>finalBitsNumber</code>.<br/>
     * It is the most slow/CPU expensive if the <code>tuplesLength</code> is greater or equal to 3 (but 
     * optimal if the sketches have very different cardinalities!).
     * @param tuplesLength the length of tuples which are tested on correlation
     * @param finalBitsNumber the number of final bits
     * @param invertedSketches the inverted sketches from which the uncorrelated bits should be found
     * @return [ <code>tuplesLength * finalBitsNumber</code> ] uncorrelated 
     */
    private int[] getUncorrelatedBits(int tuplesLength, int finalBitsNumber, List<Sketch> invertedSketches, float correlationToAchieve){
        // The object count comes from the last createInvertedSketches call on this instance, so
        // that call must come first.
        InvertedSketchesCorrelationCounter correlationCounter =
                new HeuristicCorrelationSubsetSearch(invertedSketches, sampleObjectNumber, correlationToAchieve);
        
        return correlationCounter.getIndexesOfLowCorrelatedPivots(tuplesLength, finalBitsNumber);
    }

    /**
     * Returns indexes of uncorrelated bits chosen from all bits
     * @param finalBitsNumber number of requested bits 
     * @param invertedSketches inverted sketches used to count correlation
     * @return indexes of uncorrelated bits chosen from all bits
     */
    private int[] getUncorrelatedBits(int finalBitsNumber, List<Sketch> invertedSketches, float correlationToAchieve) {
        InvertedSketchesCorrelationCounter correlationCounter =
                new HeuristicCorrelationSubsetSearch(invertedSketches, sampleObjectNumber, correlationToAchieve);

        // Tuples of length 1 means single bits are selected.
        return correlationCounter.getIndexesOfLowCorrelatedPivots(1, finalBitsNumber);
    }

    /**
     * Returns indexes of uncorrelated bits chosen from all bits
     * @param finalBitsNumber number of requested bits 
     * @param sampleSet set of sample objects used to count correlation
     * @return indexes of uncorrelated bits chosen from all bits
     */
    protected int[] getUncorrelatedBits(int finalBitsNumber, Iterator<LocalAbstractObject> sampleSet, float correlationToAchieve) {
        return getUncorrelatedBits(1, finalBitsNumber, sampleSet, correlationToAchieve);
    }
    
    /**
     * Returns indexes of uncorrelated bits chosen from bit pairs.
     * @param finalBitsNumber number of requested bits
     * @param sampleSet set of objects creating random sketches
     * @return [2 * <code>finalBitsNumber</code>] uncorrelated bit indexes
     */
    protected int[] getUncorrelatedBitPairs(int finalBitsNumber, Iterator<LocalAbstractObject> sampleSet) {
        // Pairs are searched with correlationToAchieve 0.
        return getUncorrelatedBits(2, finalBitsNumber, sampleSet, 0);
    }

    /**
     * Returns number of sample objects
     * @return number of sample objects
     */
    public int getSampleObjectNumber() {
        return sampleObjectNumber;
    }
    
    /**
     * Transforms the object to a sketch
     * @param obj the transforming object
     * @return sketch which is constructed from thet object input
     */
    public abstract Sketch transform(LocalAbstractObject obj);

    /**
     * Transforms populates sketches in <code>invertedSketches</code>
     * according to the <code>obj</code>
     * @param obj transformed object
     * @param invertedSketches list of inverted sketches which will be populated
     * @param objectNumber number of the object
     */
    public abstract void transformToInvertedFile(LocalAbstractObject obj, List<Sketch> invertedSketches, int objectNumber);

    /**
     * Modifies the sketch creator to omit bits on excluded indexes -
     *
     * Erases uncorrelated bits in the range of bit lenghts and updates all
     * appropriate settings
     * @param uncorrelatedIndexes [ubitlen * n] indexes of bits which will
     *  be erased
     */
    public abstract void removeCorrelatedBits(int[] uncorrelatedIndexes);
    
    /**
     * Returns overall bit count of inverted sketches. In fact, it returns 
     * total count of used pivots.
     * @return overall bit count of inverted sketches
     */
    public abstract int getInvertedSketchesCount();
    
    /**
     * Returns sketch length of resulting object to sketches transformation
     * @return sketch length of resulting object to sketches transformation
     */
    public int getSketchLengths(){
        // The sketch length equals the number of bits currently kept.
        return getInvertedSketchesCount();
    }
    
    /**
     * Fills <code>ret</code> with sketches transformed from objects in <code>dataObjects</code>.<br/>
     * Create inverted sketches from <code>sampleObjects</code> objects, complete subsets in every inverted sketch and create sketches from a <code>dataObjects</code>,
     * Capable of balancing all the inverted sketches.
     * @param dataObjects objects to transform to sketches
     * @param balancedBitsCount after balancing allows to pick only first <code>n</code> of balanced bits
     * @param sampleObjects used to make balance count between bits to store them to inverted files
     * @param balance targeted balance; allowed values are (0, 1); value 0.51 will create inverted sketches from at least 46% and at most 56% objects
     * @param sketchLength the length of sketches
     * @param destFile path to destination file fulfilled by transformed objects. If it is 
     * null transformed objects are returned in memory
     * @return sketches for every object from <code>dataObjects</code>
     */
    public List<Sketch> transformAllObjectsToSketchesComplete(Iterator<LocalAbstractObject> dataObjects, List<LocalAbstractObject> sampleObjects,
            float balance, int sketchLength, int balancedBitsCount, String destFile){
        return transformAllObjectsToSketchesComplete(dataObjects, sampleObjects, balance, sketchLength, balancedBitsCount, 0.0f, destFile);
    }
    
    /**
     * Fills <code>ret</code> with sketches transformed from objects in <code>dataObjects</code>.<br/>
     * Create inverted sketches from <code>sampleObjects</code> objects, complete subsets in every inverted sketch and create sketches from a <code>dataObjects</code>,
     * Capable of balancing all the inverted sketches.
     * @param dataObjects objects to transform to sketches
     * @param balancedBitsCount after balancing allows to pick just first <code>balancesBitsCount</code> of the total bit count of siketches 
     * @param sampleObjects used to make balance count between bits to store them to inverted files
     * @param balance targeted balance; allowed values are (0, 1); value 0.51 will create inverted sketches from at least 46% and at most 56% objects
     * @param sketchLength the length of sketches
     * @param correlationToAchieve allowed correlation to be achieved during the process of removing of correlated bits
     * @param destFile path to destination file fulfilled by transformed objects. If it is 
     * null transformed objects are returned in memory
     * @return sketches for every object from <code>dataObjects</code>
     */
    public List<Sketch> transformAllObjectsToSketchesComplete(Iterator<LocalAbstractObject> dataObjects, List<LocalAbstractObject> sampleObjects,
            float balance, int sketchLength, int balancedBitsCount, float correlationToAchieve, String destFile){
        // The bounds 0 and 1 are accepted as well, and both turn off balance filtering.
        if (balance < 0 || balance > 1)
            throw new IllegalArgumentException("Set balanced from range (0, 1).");

        List<Sketch> invertedSketches = createInvertedSketches(sampleObjects.iterator());

        // This may reorder pivots through GenHyperplane so that a bit's complement becomes its
        // value.
        List<Integer> indexesOfBalancedInvertedSketches = filterBalancedSketches(invertedSketches, balance, sampleObjects.size(), 
                balancedBitsCount);
        
        // Keeps at most balancedBitsCount sketches, in the shuffled order. Positions in this list
        // map back through indexesOfBalancedInvertedSketches.
        invertedSketches = filterList(invertedSketches, indexesOfBalancedInvertedSketches, 
                balancedBitsCount);

        int[] uncorrelatedBits = getUncorrelatedBits(
                sketchLength, invertedSketches, correlationToAchieve);
        
        // Maps positions in the filtered list back to the original bit indexes. For example,
        // balanced indexes [7, 2, 9] and uncorrelated [0, 2] give [7, 9].
        uncorrelatedBits = transformIndexesOfUncorrelated(uncorrelatedBits, indexesOfBalancedInvertedSketches);
        removeCorrelatedBits(uncorrelatedBits);
        
        // free memory - sample objects are no more needed
        sampleObjects.clear();
        System.gc();
        
        List<Sketch> ret = new ArrayList<>();
        boolean print = false;
        PrintStream stdOut = System.out;
        if(destFile != null){
            print = true;
            try {
                // While the loop runs, all output written to System.out by any thread goes to
                // destFile. In this mode sketches are only written, so the returned list stays
                // empty.
                System.setOut(new PrintStream(destFile));
            } catch (FileNotFoundException ex) {
                throw new RuntimeException(ex);
            }
        }
        while(dataObjects.hasNext()){        
            LocalAbstractObject next = dataObjects.next();
            Sketch sk = transform(next);
            if(print){
                try {
                    sk.write(System.out);
                } catch (IOException ex) {
                    Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else
                ret.add(sk);
        }
        if(print) {
            // Closes the file stream before restoring the original stdout, so later prints go to
            // the console again.
            System.out.close();
            System.setOut(stdOut);
        }
        
        return ret;
    }

    /**
     * Filters bits with cardinality in allowed limits of <code>balance</code>
     * Filters all the bits which don't satisfy requirements for balance specified
     * by <code>balance</code>
     * @param allInvertedSketches all the inverted sketches from which the balanced will be chosen [requires some uncorrelated count chosen from them]
     * @param balance targeted balance
     * @param sampleObjectCounts number of sample objects
     * @param balancedBitsCount down size the inverted sketches to only balanced bit count, chosen from it uncorrelated bits
     * @return indexes of balanced inverted sketches
     */
    private List<Integer> filterBalancedSketches(List<Sketch> allInvertedSketches, float balance, int sampleObjectCounts, int balancedBitsCount) {
        List<Integer> indexes = new ArrayList<>();

        if(balance != 0  && balance != 1){
            int[] cardinalities = new int[allInvertedSketches.size()];
            for (int i = 0; i < allInvertedSketches.size(); i++) {
                cardinalities[i] = allInvertedSketches.get(i).getCardinality();
            }
            // The allowed cardinality window. Balance 0.5 with 1000 objects gives roughly 450 to
            // 550; the int cast truncates the ends.
            int min = (int) ((balance - BALANCE_TOLERATION) * sampleObjectCounts);
            int max = (int) ((balance + BALANCE_TOLERATION) * sampleObjectCounts);

            for (int i = 0; i < cardinalities.length; i++) {
                if (cardinalities[i] <= max && cardinalities[i] >= min) {
                    indexes.add(i);
                } 
               
                else {
                    // A bit with an unbalanced cardinality is still accepted if its complement
                    // fits the window. For example, 900 of 1000 with balance 0.1 gives 100. Only
                    // GenHyperplane can flip a bit, by reordering its pivots.
                    int reversedCard = sampleObjectCounts - cardinalities[i];
                    // need switching??
                    if (reversedCard <= max && reversedCard >= min){
                        if( !(this instanceof GenHyperplane) ){
                            throw new RuntimeException("Need to switch pivots to set bit but stange "
                                    + "ObjectToSketchTransformator provided.");
                        }
                        GenHyperplane tr = (GenHyperplane)this;
                        tr.reorderPivotsToSwitchBits(i); // switch the cardinality 
                        indexes.add(i);
                    }
                }    
            }
            
            // When fewer bits are found than requested, filterList simply takes all of them.
            if (indexes.size() < balancedBitsCount)
                Logger.getLogger(ObjectToSketchTransformator.class.getName()).
                        log(Level.WARNING, "Only {0} bits balanced up to {1} were found.", new Object[]{indexes.size(), balance});
            else
                Logger.getLogger(ObjectToSketchTransformator.class.getName()).
                        log(Level.INFO, "{0} bits balanced up to {1} were found. {2} will be selected.", new Object[]{indexes.size(), balance, balancedBitsCount});
            
            }
        else{
            for (int i = 0; i < allInvertedSketches.size(); i++) 
                indexes.add(i);
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).
                        log(Level.INFO, "All {0} bits are used (ignoring their balance).", new Object[]{indexes.size()});
        }         
        
        // shuffle balanced bits
        Collections.shuffle(indexes);
        return indexes;
    }

    /**
     * Selects <code>count</code> bits at <code>indexes</code> of the <code>input</code>
     * @param input list of indexed objects
     * @param indexes indexes of objects to be choosen
     * @param count number of objects to be chosen
     * @return <code>count</code> bits chosen from <code>input</code> at <code>indexes</code>
     */
    private List filterList(List input, List<Integer> indexes, int count) {
        List ret = new ArrayList();
        // Takes the first min(indexes.size(), count) indexes; the output order follows the indexes
        // list.
        for (int i = 0; i < Math.min(indexes.size(), count); i++) 
           ret.add(input.get(indexes.get(i)));
        return ret;
    }

    /**
     * Converts indexes of uncorrelated/balanced to indexes of uncorrelated all
     * @param uncorrelatedBits indeses of uncorrelated balanced bits
     * @param indexesOfBalancedInvertedSketches indexes of balanced bits from which the uncorrelated bits were chosen
     * @return indexes of uncorrelated all bits
     */
    private int[] transformIndexesOfUncorrelated(int[] uncorrelatedBits, List<Integer> indexesOfBalancedInvertedSketches) {
        int[] ret = new int[uncorrelatedBits.length];
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            int idx = uncorrelatedBits[i];
            ret[i] = indexesOfBalancedInvertedSketches.get(idx);
        }
        return ret;
    }
    
    /**
     * This method gets "inverted file" like list of sketches, where every row 
     * represents one sketch (beware! probably 'inverted rows' in
     * a obj. my file) and puts this information to a 'normal'
     * format for creating a sketch. Notice: resulted sketch length can be |objectmFile| * 1,
     * it depends on objects count in such original objects!
     * @param sketches not inverted sketches, every row and every line represents
     * a real 'bit' in a final sketch! number of rows can be check-sum-purposely 
     * known for proper counting of result sketch length
     * @return transformed sketch
     */
    public static List<Sketch> tranformSketchesToInvertedSketches(List<Sketch> sketches){
        List<Sketch> ret = new ArrayList<>();
        // The total number of ones is the stopping condition, so no sketch length is needed. Empty
        // input, or sketches with no ones, give an empty result.
        long numberOfOnesCheckSum = 0;
        for (Sketch sk: sketches) 
            numberOfOnesCheckSum += sk.getCardinality();
        
        long setOnes = 0;
        int bitIdx = 0;
        // This is a transpose: result sketch bitIdx has bit i set when input sketch i has bit
        // bitIdx. For example, A=101 and B=011 give bit0 {A}, bit1 {B}, bit2 {A,B}.
        while(setOnes != numberOfOnesCheckSum){
            for (int i = 0; i < sketches.size(); i++){
                if(sketches.get(i).getBitValue(bitIdx)){
                    // add new object if needed
                    while(ret.size() <= bitIdx)
                        ret.add(new Sketch(0));
                    ret.get(bitIdx).setBitValuePositive(i);
                    setOnes++;
                }
            }
            bitIdx++;
        }
        return ret; 
    }    
}

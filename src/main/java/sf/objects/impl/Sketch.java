/*
 * A bit-string object whose distance to another sketch is the Hamming distance, counted as the
 * cardinality of the XOR of their BitSets. Sketches are built empty, copied, spliced from a prefix
 * and a suffix, or parsed from comma-separated longs. The writeData format matches that parser.
 * Equality, hashing and ordering look only at the bits and ignore the locator. Pearson correlation
 * uses per-sketch cardinality triples precomputed by getCardSizeCardCard2. Most getters and
 * exports read the shared BitSet and leave it unchanged.
 */
package sf.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

public class Sketch extends LocalAbstractObject implements Comparable<Sketch>, Serializable {
    public static final long serialVersionUID = 3402945598644229079L;
    
    /**
     * Stays null after the locator-only constructor, so any bit operation on such a sketch fails
     * until a subclass assigns it.
     */
    protected BitSet bitSet;
    
    public Sketch(String locatorURI, BitSet bitSet) {
        super(locatorURI);
        this.bitSet = bitSet;
    }
    
    public Sketch(BitSet bitSet) {
        this.bitSet = bitSet;
    }
    
    /**
     * The bits are cloned, so later changes to either sketch do not affect the other.
     */
    public Sketch(Sketch sketchToCopy) {
        this(sketchToCopy.getLocatorURI(), (BitSet)sketchToCopy.bitSet.clone());
    }

    /**
     * Keeps the prefix's first prefixLength bits and places each suffix bit i at prefixLength+i.
     * Example: prefixLength 3 with suffix bits {0,2} gives new bits {3,5}.
     */
    public Sketch(Sketch prefix, Sketch suffix, int prefixLength) {
        super(prefix.getLocatorURI());
        
        this.bitSet = prefix.bitSet.get(0, prefixLength);
        for (int i = suffix.bitSet.nextSetBit(0); i >= 0; i = suffix.bitSet.nextSetBit(i + 1)) {
            this.bitSet.set(prefixLength + i);
        }
    }
    
    public Sketch(int size) {
        bitSet = new BitSet(size);
    }
    
    /**
     * Each comma-separated field must parse as a long, or NumberFormatException is thrown. The
     * single field "0" that writeData emits for an empty set parses back to an empty BitSet.
     */
    public Sketch(BufferedReader br) throws IOException {
        String[] longS = readObjectComments(br).split(",");
        long[] longs = new long[longS.length];
        for(int i = 0; i < longS.length; i++) {
            longs[i] = Long.parseLong(longS[i]);
        }
        bitSet = BitSet.valueOf(longs);
    }
    
    public Sketch(String locatorURI, int size) {
        super(locatorURI);
        bitSet = new BitSet(size);
    }

    public Sketch(String locatorURI) {
        super(locatorURI);
    }

    public void setBitValueNegative(int position) {
        bitSet.set(position, false);
    }
    
    public void setBitValuePositive(int position) {
        bitSet.set(position);
    }
    
    public boolean getBitValue(int position) {
        return bitSet.get(position);
    }
    
    /**
     * With no positions given, the loop does nothing and the method returns true.
     */
    public boolean isInIntersectOf(int... intersectingPositions) {
        for(int pos : intersectingPositions) {
            if(bitSet.get(pos) == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getSize() {
        // BitSet.size() is the number of bits of storage allocated, so it can exceed the length
        // the sketch was created with.
        return bitSet.size();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.bitSet);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Sketch other = (Sketch)obj;
        return Objects.equals(this.bitSet, other.bitSet);
    }
    
    public BitSet getNewXoredBitSet(BitSet otherBitSet) {
        BitSet thisCloned = (BitSet)this.bitSet.clone();
        thisCloned.xor(otherBitSet);
        
        return thisCloned;
    }
    
    /**
     * Example: bits 1011 and 0010 XOR to 1001, giving a distance of 2. The XOR runs on a clone, so
     * neither operand changes.
     */
    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        Sketch cast = (Sketch)obj;
        
        BitSet thisCloned = (BitSet)this.bitSet.clone();
        thisCloned.xor(cast.bitSet);
        
        return thisCloned.cardinality();
    }

    @Override
    public boolean dataEquals(Object obj) {
        Sketch skObj = (Sketch)obj;
        return this.bitSet.equals(skObj.bitSet);
    }

    @Override
    public int dataHashCode() {
        return this.bitSet.hashCode();
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        // toLongArray drops trailing zero words, so the number of written fields depends on the
        // highest set bit.
        long[] data = this.bitSet.toLongArray();
        if(data.length == 0) {
            stream.write('0');
        }
        else {
            for(int i = 0; i < data.length-1; i++) {
                stream.write(Long.toString(data[i]).getBytes());
                stream.write(',');
            }        
            stream.write(Long.toString(data[data.length-1]).getBytes());
        }
        
        stream.write('\n');
    }
    
    @Override
    public int compareTo(Sketch o) {
        // Orders sketches like unsigned binary numbers with the highest index as the most
        // significant bit. Example: {0,3} against {1,3} XORs to {0,1}. Bit 1 is the highest, and
        // this sketch lacks it, so the result is -1.
        int highestDifferingBit = getNewXoredBitSet(o.bitSet).length() - 1;
        return highestDifferingBit < 0 ? 0 : (bitSet.get(highestDifferingBit) ? 1 : -1);
    }
    
//region PearsonCorrelation    
    public float[] getCardSizeCardCard2(int sketchLength) {
        float[] ret = new float[3];
        ret[0] = this.getCardinality();
        ret[1] = sketchLength*ret[0];
        ret[2] = ret[0]*ret[0];
        
        return ret;
    }
    
    /**
     * Custom method returning the Pearson correlation algorithm result for two 
     * sketches.
     * @param otherSketch Sketch to be correlated with this one.
     * @param thisCards Array holding a cardinality, cardinality times sketches
     * length and cardinality squared of this sketch in this very order.
     * @param otherCards Same as in {@code thisCards} array but for the
     * sketch {@code otherSketch}.
     * @param sketchLength Length of the sketches.
     * @return Pearson correlation between this and other sketches.
     */
    public float getPearsonCorrelation(Sketch otherSketch, float[] thisCards, float[] otherCards, long sketchLength) {
        double aCard = thisCards[0];
        double aCardSize = thisCards[1];
        double aCard2 = thisCards[2];
        
        double bCard = otherCards[0];
        double bCardSize = otherCards[1];
        double bCard2 = otherCards[2];
        
        BitSet bitSet1 = (BitSet)this.bitSet.clone();
        bitSet1.and(otherSketch.bitSet);
        int intersectionCard = bitSet1.cardinality();
        
        double numerator = sketchLength*intersectionCard - aCard*bCard;
        double denominator = Math.sqrt((aCardSize-aCard2)*(bCardSize-bCard2));
                
        double ret = numerator/denominator;
        // Values above 1 are only logged; the value is still returned.
        if(ret > 1) { 
            Logger.getLogger(Sketch.class.getName()).log(Level.SEVERE, "Wrong correlation! {0};{1};{2}\n{3};{4};{5}\nnumerator: {6}; denominator: {7}\n\n", new Object[]{aCard,aCardSize,aCard2,bCard,bCardSize,bCard2,numerator,denominator});
        }
        return (float)ret;
    }
//endregion
//region Exports    
    public int getCardinality() {
        return bitSet.cardinality();
    }
    
    @Deprecated
    public boolean[] getAsBoolArray() {
        // The array length is the allocated size, so it includes unset padding bits beyond the
        // sketch length.
        boolean[] ret = new boolean[bitSet.size()];
        for(int i = 0; i < bitSet.size(); i++) {
            ret[i] = bitSet.get(i);
        }
        return ret;
    }
    
    @Deprecated
    public int[] getAsIntArray() {
        int[] ret = new int[bitSet.size()];
        for(int i = 0; i < bitSet.size(); i++) {
            ret[i] = bitSet.get(i) ? 1 : 0;
        }
        return ret;
    }
    
    public long[] getAsLongArray() {
        return bitSet.toLongArray();
    }
    
    public byte[] getAsByteArray() {
        return bitSet.toByteArray();
    }
    
    @Deprecated
    public String getAsReadableString() {
        // Index 0 comes first, so the string shows the least significant bit on the left.
        String ret = "";
        boolean[] asBoolArray = this.getAsBoolArray();
        for(int i = 0; i < asBoolArray.length; i++) {
            if(asBoolArray[i]) {
                ret += "1";
            }
            else {
                ret += "0";
            }
        }
        return ret;
    }
    
    @Deprecated
    public static boolean[] getAsBoolArray(BitSet bitSet) {
        boolean[] ret = new boolean[bitSet.size()];
        for(int i = 0; i < bitSet.size(); i++) {
            ret[i] = bitSet.get(i);
        }
        return ret;
    }
    
    /**
     * Modifies the argument in place; this sketch's bits stay unchanged.
     */
    public void performXorOnBitset(BitSet bitSet) {
        bitSet.xor(this.bitSet);
    }
    
    @Deprecated
    public boolean[] getXoredSketchAsBools(Sketch obj) {
        BitSet thisCloned = (BitSet)this.bitSet.clone();
        thisCloned.xor(obj.bitSet);
        
        return getAsBoolArray(thisCloned);
    }
    
    public int[] getCardinalitiesInBlocks(int numberOfBlocks, int sketchLength) {
        int[] ret = new int[numberOfBlocks];
        // Integer division leaves a remainder, which the last block absorbs. Example: length 10 in
        // 3 blocks gives [0,3), [3,6) and [6,10). Zero blocks throws ArithmeticException.
        int blockSize = sketchLength/numberOfBlocks;
        for(int i = 0; i < numberOfBlocks; i++) {
            int start = i*blockSize;
            int end = start + blockSize;
            if(end + blockSize > sketchLength) {
                end = sketchLength;
            }
            ret[i] = this.bitSet.get(start, end).cardinality();
        }
        return ret;
    }
    
    public Sketch[] getTwoSubSketches(int lengthOfFirst) {
        // The prefix keeps the locator; the suffix gets none and is shifted so that bit
        // lengthOfFirst becomes bit 0.
        Sketch prefix = new Sketch(this.getLocatorURI(), this.bitSet.get(0, lengthOfFirst));
        Sketch suffix = new Sketch(this.bitSet.get(lengthOfFirst, Integer.MAX_VALUE));
        
        return new Sketch[]{prefix, suffix};
    }
//endregion

    public void switchBit(int idx) {
        this.bitSet.flip(idx);
    }
}

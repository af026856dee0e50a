/*
 * Writes text summaries of sketch files next to them. main takes the oriented sketches of lengths
 * 32, 64, 128, 205 and 256 from the 80_20 folder. For each, it writes a histogram of sketch
 * cardinalities to "<path>_cards". printSketches instead dumps the raw bits of the first sketches
 * to "<path>_sketches". Both redirect standard output to the file they create.
 */
package main.tools;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.SortedMap;

import main.SketchCardinalitiesCounter;

import sf.objects.impl.Sketch;

public class PrintSketchCardinalities{
    
    
    public static void main(String[] args) throws FileNotFoundException {
        int[] sizes = new int[]{32, 64, 128, 205, 256};
        for (int size : sizes) {
            String s = "80_20";
            String filePathWithSketches = "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\"+s+"\\sketches\\oriented\\"+size+"b.data";
            printCardinalities(filePathWithSketches);
        }
    }
    
    public static void printSketches(String path) throws FileNotFoundException {
        // Every sketch is printed as 256 bits regardless of its real length.
        int length = 256; 
        Iterator<Sketch> it = Tools.getIterator(Sketch.class, path);
        try (PrintStream printStream = new PrintStream(path+"_sketches")) {
            System.setOut(printStream);
            int intValue;
            int counter = 0;
            // Only the first 10000 sketches are written. Each line is the locator followed by one
            // 0 or 1 per bit, each value ending in ";".
            while (it.hasNext() && counter < 10000) {
                counter ++;
                Sketch next = it.next();
                System.out.print(next.getLocatorURI()+";");
                for (int i = 0; i < length; i++) {
                    if (next.getBitValue(i)) {
                        intValue = 1;
                    } else {
                        intValue = 0;
                    }
                    System.out.print(intValue + ";");
                }
                System.out.println();
            }
            printStream.flush();
        }
    }
    
    public static void printCardinalities(String path) throws FileNotFoundException {
        Iterator<Sketch> it = Tools.getIterator(Sketch.class, path);
        try (PrintStream printStream = new PrintStream(path+"_cards")) {
            System.setOut(printStream);
            SortedMap<Integer, Integer> cardinalities = SketchCardinalitiesCounter.evaluate(it);
            // Every cardinality from 0 to the largest seen gets a line, with 0 for gaps: counts
            // {3:5, 5:2} print 0;0, 1;0, 2;0, 3;5, 4;0, 5;2. An empty map makes lastKey throw
            // NoSuchElementException.
            for (int i = 0; i <= cardinalities.lastKey(); i++) {
                if (cardinalities.containsKey(i)) {
                    System.out.println(i+";"+cardinalities.get(i));
                } else {
                    System.out.println(i+";0");
                }
            }
            printStream.flush();
        }
    }
    
    
}

/*
 * Prints, for the first ten sketches of one 256-bit file, the locator and then the per-block
 * cardinalities from getCardinalitiesInBlocks(16, 256). Each sketch's output ends with a blank
 * line.
 */
package main.tools;

import java.io.IOException;

import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.objects.impl.Sketch;

public class PrintSketches {
    
    public static void main(String[] args) throws IOException {
        String sketchPath = "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\sketches\\oriented_for_HWT_per_partes_switched\\256b.data"; 
        StreamGenericAbstractObjectIterator it = Tools.getIterator(Sketch.class.getName(), sketchPath);
        int count = 10;
        for (int i = 0; i < count && it.hasNext(); i++) {
            Sketch sk = (Sketch) it.next();
            int[] cardinalitiesInBlocks = sk.getCardinalitiesInBlocks(16, 256);
            System.out.println(sk.getLocatorURI());
            Tools.printArray(cardinalitiesInBlocks, ",");
            System.out.println();
        }
    }
    
}

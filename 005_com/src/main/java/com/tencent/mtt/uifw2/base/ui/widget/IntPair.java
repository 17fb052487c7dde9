/*
 * Holds two mutable ints with value equality, where pairs are equal when both fields match.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

public class IntPair {
    public int first = 0;
    public int second = 0;
    public IntPair () {}

    public IntPair (int first, int second) {
        this.first = first;
        this.second = second;
    }    
    
    @Override
    public int hashCode() {
        // The hash comes from the decimal digits of first followed by second, so (1, 23) and (12,
        // 3) share the hash of "123" but still compare unequal.
        return ("" + first + second).hashCode();
    }
    
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            IntPair pair = (IntPair)object;
            result = pair.second == second && pair.first == first;
        }
        return result;
    } 
}

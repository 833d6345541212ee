/*
 * Holds seven final int constants, each assigned once in the static initializer; the class
 * declares no methods or instance state.
 */
package com.google.android.gms.ads.n;

public final class a_2
{
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int s4;
    public static final int s5;
    public static final int s6;
    public static final int s7;
    
    static {
        s1 = 2131427378;
        s2 = 2131427379;
        s3 = 2131427380;
        s4 = 2131427381;
        s5 = 2131427382;
        s6 = 2131427383;
        s7 = 2131427384;
    }
}

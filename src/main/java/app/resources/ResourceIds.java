/*
 * Defines a flat table of public static int constants and int arrays, with no methods or logic of
 * its own. The int constants are compile-time constants, so classes compiled against them copy the
 * numbers in and never load this class to read them. The arrays are built once, by the single
 * static initializer, when the class is first initialized. Many constants share a value and many
 * arrays share elements, so neither a name nor a value alone picks out one entry. No field here
 * refers to another; any pairing of a constant with an array is made by the code that reads them.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed; it declares no constructor, so the compiler supplies
 * a public no-argument one, and an instance holds no state because every member is static.
 */
public final class ResourceIds {
    /**
     * The names ending in 0 form one rising run: RES_a0 through RES_l0 take 0 to 11, and RES_A0
     * through RES_Z0 take 12 to 37, one step per letter, so RES_H0, seven letters past RES_A0, is
     * 12 + 7 = 19. Because these are compile-time constants, callers keep the old number until
     * they are recompiled, so a changed value here needs a rebuild of every class that uses it.
     */
    public static final int RES_A0 = 12;
    /**
     * The names ending in 2 run differently: RES_o2 through RES_z2 give 0 to 11, RES_A2 to RES_E2
     * continue at 12 to 16, and RES_F2 and RES_G2 jump to 19 and 20. So RES_A2 equals RES_A0,
     * while RES_F2 (19) differs from RES_F0 (17) but equals RES_H0.
     */
    public static final int RES_A2 = 12;
    /**
     * The names ending in 5 climb without a break from RES_v5 = 0 through RES_z5 = 4, then RES_A5
     * = 5 up to RES_Z5 = 30. RES_a5 to RES_d5 start a separate run at 22, so RES_a5 and RES_R5
     * both hold 22.
     */
    public static final int RES_A5 = 5;
    /**
     * RES_A6 to RES_D6 (59 to 62) close the run that starts at RES_a6 = 31 and climbs one per
     * letter to RES_v6 = 52; no name here holds 53 or 54, and RES_w6 resumes at 55. RES_F6 to
     * RES_H6 start again at 0.
     */
    public static final int RES_A6 = 59;
    public static final int RES_B0 = 13;
    /**
     * Java rejects two case labels with the same value in one switch, so a switch that tests both
     * RES_B0 and RES_B2 (each 13) does not compile; the same goes for any pair sharing a value,
     * such as RES_F2 and RES_H0 at 19.
     */
    public static final int RES_B2 = 13;
    public static final int RES_B5 = 6;
    public static final int RES_B6 = 60;
    public static final int RES_C0 = 14;
    public static final int RES_C2 = 14;
    public static final int RES_C5 = 7;
    public static final int RES_C6 = 61;
    /**
     * Names with no digit form short runs that each start at 0: RES_D to RES_J give 0 to 6, RES_N
     * to RES_Y give 0 to 11, RES_l to RES_s give 0 to 7, and RES_v and RES_w give 0 and 1. RES_D,
     * RES_N, RES_l and RES_v are therefore all 0 and cannot be told apart by value.
     */
    public static final int RES_D = 0;
    public static final int RES_D0 = 15;
    public static final int RES_D2 = 15;
    public static final int RES_D5 = 8;
    public static final int RES_D6 = 62;
    public static final int RES_E = 1;
    public static final int RES_E0 = 16;
    public static final int RES_E2 = 16;
    /**
     * The names ending in 4 hold the longest uppercase run, RES_E4 = 0 up to RES_Z4 = 21 at one
     * per letter, so RES_M4, eight letters past RES_E4, is 8. Lowercase RES_a4 to RES_i4 count 1
     * to 9, and RES_n4 to RES_u4 count 0 to 7.
     */
    public static final int RES_E4 = 0;
    public static final int RES_E5 = 9;
    public static final int RES_F = 2;
    public static final int RES_F0 = 17;
    public static final int RES_F2 = 19;
    public static final int RES_F4 = 1;
    public static final int RES_F5 = 10;
    public static final int RES_F6 = 0;
    public static final int RES_G = 3;
    public static final int RES_G0 = 18;
    public static final int RES_G2 = 20;
    public static final int RES_G4 = 2;
    public static final int RES_G5 = 11;
    public static final int RES_G6 = 1;
    public static final int RES_H = 4;
    public static final int RES_H0 = 19;
    /**
     * The names ending in 1 come in short runs from 0: RES_H1 and RES_I1; RES_S1 to RES_U1; RES_e1
     * to RES_k1; RES_n1 and RES_o1; RES_q1 to RES_s1; plus RES_L1 and RES_N1 on their own at 0.
     */
    public static final int RES_H1 = 0;
    public static final int RES_H4 = 3;
    public static final int RES_H5 = 12;
    public static final int RES_H6 = 2;
    public static final int RES_I = 5;
    public static final int RES_I0 = 20;
    public static final int RES_I1 = 1;
    public static final int RES_I2 = 0;
    public static final int RES_I4 = 4;
    public static final int RES_I5 = 13;
    public static final int RES_J = 6;
    public static final int RES_J0 = 21;
    public static final int RES_J2 = 1;
    public static final int RES_J4 = 5;
    public static final int RES_J5 = 14;
    public static final int RES_K0 = 22;
    public static final int RES_K2 = 2;
    public static final int RES_K4 = 6;
    public static final int RES_K5 = 15;
    public static final int RES_L0 = 23;
    public static final int RES_L1 = 0;
    public static final int RES_L4 = 7;
    public static final int RES_L5 = 16;
    public static final int RES_M0 = 24;
    public static final int RES_M2 = 1;
    public static final int RES_M4 = 8;
    public static final int RES_M5 = 17;
    public static final int RES_N = 0;
    public static final int RES_N0 = 25;
    public static final int RES_N1 = 0;
    public static final int RES_N2 = 2;
    public static final int RES_N4 = 9;
    public static final int RES_N5 = 18;
    public static final int RES_O = 1;
    public static final int RES_O0 = 26;
    public static final int RES_O1 = 1;
    public static final int RES_O2 = 3;
    public static final int RES_O4 = 10;
    public static final int RES_O5 = 19;
    public static final int RES_P = 2;
    public static final int RES_P0 = 27;
    public static final int RES_P2 = 4;
    public static final int RES_P4 = 11;
    public static final int RES_P5 = 20;
    public static final int RES_Q = 3;
    public static final int RES_Q0 = 28;
    /**
     * No constant ending in 2 holds 5, so this run steps from RES_P2 = 4 straight to RES_Q2 = 6
     * and then goes on one per letter to RES_T2 = 9.
     */
    public static final int RES_Q2 = 6;
    /**
     * The names ending in 3 are mostly short runs from 0: RES_Q3, RES_W3 and RES_Z3 are each 0 on
     * their own, while RES_a3 to RES_e3 start at 5 and end at 9.
     */
    public static final int RES_Q3 = 0;
    public static final int RES_Q4 = 12;
    public static final int RES_Q5 = 21;
    public static final int RES_R = 4;
    public static final int RES_R0 = 29;
    public static final int RES_R2 = 7;
    public static final int RES_R4 = 13;
    public static final int RES_R5 = 22;
    public static final int RES_S = 5;
    public static final int RES_S0 = 30;
    public static final int RES_S1 = 0;
    public static final int RES_S2 = 8;
    public static final int RES_S4 = 14;
    public static final int RES_S5 = 23;
    public static final int RES_T = 6;
    public static final int RES_T0 = 31;
    public static final int RES_T1 = 1;
    public static final int RES_T2 = 9;
    public static final int RES_T4 = 15;
    public static final int RES_T5 = 24;
    public static final int RES_U = 7;
    public static final int RES_U0 = 32;
    public static final int RES_U1 = 2;
    public static final int RES_U4 = 16;
    public static final int RES_U5 = 25;
    public static final int RES_V = 8;
    public static final int RES_V0 = 33;
    public static final int RES_V2 = 0;
    public static final int RES_V4 = 17;
    public static final int RES_V5 = 26;
    public static final int RES_W = 9;
    public static final int RES_W0 = 34;
    public static final int RES_W2 = 1;
    public static final int RES_W3 = 0;
    public static final int RES_W4 = 18;
    public static final int RES_W5 = 27;
    public static final int RES_X = 10;
    public static final int RES_X0 = 35;
    public static final int RES_X2 = 2;
    public static final int RES_X4 = 19;
    public static final int RES_X5 = 28;
    public static final int RES_Y = 11;
    public static final int RES_Y0 = 36;
    public static final int RES_Y2 = 3;
    public static final int RES_Y4 = 20;
    public static final int RES_Y5 = 29;
    public static final int RES_Z0 = 37;
    public static final int RES_Z2 = 4;
    public static final int RES_Z3 = 0;
    public static final int RES_Z4 = 21;
    public static final int RES_Z5 = 30;
    /**
     * RES_a0 opens the lowercase 0 run at 0, which RES_A0 carries on at 12 after RES_l0 = 11;
     * RES_p0 starts a second run at 0, so RES_a0 and RES_p0 are equal.
     */
    public static final int RES_a0 = 0;
    /**
     * RES_a1 to RES_c1 hold 39 to 41, well above every other name ending in 1, none of which goes
     * past 6.
     */
    public static final int RES_a1 = 39;
    public static final int RES_a3 = 5;
    public static final int RES_a4 = 1;
    public static final int RES_a5 = 22;
    /**
     * RES_a6 = 31 starts the 6-suffixed run, which rises by one per letter, so RES_k6, ten letters
     * on, is 41.
     */
    public static final int RES_a6 = 31;
    public static final int RES_b0 = 1;
    public static final int RES_b1 = 40;
    public static final int RES_b3 = 6;
    public static final int RES_b4 = 2;
    public static final int RES_b5 = 23;
    public static final int RES_b6 = 32;
    public static final int RES_c0 = 2;
    public static final int RES_c1 = 41;
    public static final int RES_c3 = 7;
    public static final int RES_c4 = 3;
    public static final int RES_c5 = 24;
    public static final int RES_c6 = 33;
    public static final int RES_d0 = 3;
    public static final int RES_d3 = 8;
    public static final int RES_d4 = 4;
    public static final int RES_d5 = 25;
    public static final int RES_d6 = 34;
    public static final int RES_e0 = 4;
    public static final int RES_e1 = 0;
    public static final int RES_e3 = 9;
    public static final int RES_e4 = 5;
    public static final int RES_e6 = 35;
    public static final int RES_f0 = 5;
    public static final int RES_f1 = 1;
    public static final int RES_f4 = 6;
    /**
     * RES_f5 to RES_p5 count 0 to 10, one of three runs among the 5-suffixed names that begin at
     * 0, alongside RES_t5 and RES_v5.
     */
    public static final int RES_f5 = 0;
    public static final int RES_f6 = 36;
    public static final int RES_g0 = 6;
    public static final int RES_g1 = 2;
    public static final int RES_g4 = 7;
    public static final int RES_g5 = 1;
    public static final int RES_g6 = 37;
    public static final int RES_h0 = 7;
    public static final int RES_h1 = 3;
    public static final int RES_h3 = 0;
    public static final int RES_h4 = 8;
    public static final int RES_h5 = 2;
    public static final int RES_h6 = 38;
    public static final int RES_i0 = 8;
    public static final int RES_i1 = 4;
    public static final int RES_i3 = 1;
    public static final int RES_i4 = 9;
    public static final int RES_i5 = 3;
    public static final int RES_i6 = 39;
    public static final int RES_j0 = 9;
    public static final int RES_j1 = 5;
    public static final int RES_j5 = 4;
    public static final int RES_j6 = 40;
    public static final int RES_k0 = 10;
    public static final int RES_k1 = 6;
    public static final int RES_k3 = 0;
    public static final int RES_k5 = 5;
    public static final int RES_k6 = 41;
    public static final int RES_l = 0;
    public static final int RES_l0 = 11;
    public static final int RES_l3 = 1;
    public static final int RES_l5 = 6;
    public static final int RES_l6 = 42;
    public static final int RES_m = 1;
    public static final int RES_m2 = 0;
    public static final int RES_m5 = 7;
    public static final int RES_m6 = 43;
    public static final int RES_n = 2;
    public static final int RES_n1 = 0;
    public static final int RES_n3 = 0;
    public static final int RES_n4 = 0;
    public static final int RES_n5 = 8;
    public static final int RES_n6 = 44;
    public static final int RES_o = 3;
    public static final int RES_o1 = 1;
    /**
     * RES_o2 to RES_z2 count 0 to 11 and RES_A2 resumes at 12, the same hand-off point the
     * 0-suffixed names use; RES_I2, RES_V2 and RES_m2 each begin other runs at 0.
     */
    public static final int RES_o2 = 0;
    public static final int RES_o3 = 1;
    public static final int RES_o4 = 1;
    public static final int RES_o5 = 9;
    public static final int RES_o6 = 45;
    public static final int RES_p = 4;
    public static final int RES_p0 = 0;
    public static final int RES_p2 = 1;
    public static final int RES_p4 = 2;
    public static final int RES_p5 = 10;
    public static final int RES_p6 = 46;
    public static final int RES_q = 5;
    public static final int RES_q0 = 1;
    public static final int RES_q1 = 0;
    public static final int RES_q2 = 2;
    public static final int RES_q3 = 0;
    public static final int RES_q4 = 3;
    /**
     * After RES_p5 = 10 this run goes to 12 here and 14 at RES_r5, leaving 11 and 13 to RES_G5 and
     * RES_I5.
     */
    public static final int RES_q5 = 12;
    public static final int RES_q6 = 47;
    public static final int RES_r = 6;
    /**
     * After RES_q0 = 1 the second lowercase 0 run resumes at 3 and reaches RES_z0 = 11, the same
     * value as RES_l0 and RES_z2.
     */
    public static final int RES_r0 = 3;
    public static final int RES_r1 = 1;
    public static final int RES_r2 = 3;
    public static final int RES_r3 = 1;
    public static final int RES_r4 = 4;
    public static final int RES_r5 = 14;
    public static final int RES_r6 = 48;
    public static final int RES_s = 7;
    public static final int RES_s0 = 4;
    public static final int RES_s1 = 2;
    public static final int RES_s2 = 4;
    public static final int RES_s3 = 2;
    public static final int RES_s4 = 5;
    public static final int RES_s6 = 49;
    public static final int RES_t0 = 5;
    public static final int RES_t2 = 5;
    public static final int RES_t4 = 6;
    public static final int RES_t5 = 0;
    public static final int RES_t6 = 50;
    public static final int RES_u0 = 6;
    public static final int RES_u2 = 6;
    /**
     * RES_u3 to RES_w3 count 0 to 2, and RES_z3 starts again at 0.
     */
    public static final int RES_u3 = 0;
    public static final int RES_u4 = 7;
    public static final int RES_u6 = 51;
    public static final int RES_v = 0;
    public static final int RES_v0 = 7;
    public static final int RES_v2 = 7;
    public static final int RES_v3 = 1;
    public static final int RES_v5 = 0;
    public static final int RES_v6 = 52;
    public static final int RES_w = 1;
    public static final int RES_w0 = 8;
    public static final int RES_w2 = 8;
    public static final int RES_w3 = 2;
    public static final int RES_w5 = 1;
    public static final int RES_w6 = 55;
    public static final int RES_x0 = 9;
    public static final int RES_x2 = 9;
    public static final int RES_x5 = 2;
    public static final int RES_x6 = 56;
    public static final int RES_y0 = 10;
    public static final int RES_y2 = 10;
    public static final int RES_y5 = 3;
    public static final int RES_y6 = 57;
    public static final int RES_z0 = 11;
    public static final int RES_z2 = 11;
    public static final int RES_z3 = 0;
    public static final int RES_z5 = 4;
    public static final int RES_z6 = 58;
    /**
     * The array fields are blank finals: each gets its one value in the static block, and the
     * compiler rejects the class if any is left unassigned or assigned twice. Final fixes only the
     * reference; the elements stay writable, so a write through any of these fields changes what
     * every reader of that field sees.
     */
    public static final int[] STYLEABLE_a;
    public static final int[] STYLEABLE_b;
    public static final int[] STYLEABLE_c;
    public static final int[] STYLEABLE_d;
    public static final int[] STYLEABLE_e;
    public static final int[] STYLEABLE_f;
    public static final int[] STYLEABLE_g;
    public static final int[] STYLEABLE_h;
    public static final int[] STYLEABLE_i;
    public static final int[] STYLEABLE_j;
    public static final int[] STYLEABLE_k;
    public static final int[] STYLEABLE_t;
    public static final int[] STYLEABLE_u;
    public static final int[] STYLEABLE_x;
    public static final int[] STYLEABLE_y;
    public static final int[] STYLEABLE_z;
    public static final int[] STYLEABLE_A;
    public static final int[] STYLEABLE_B;
    public static final int[] STYLEABLE_C;
    public static final int[] STYLEABLE_K;
    public static final int[] STYLEABLE_L;
    public static final int[] STYLEABLE_M;
    public static final int[] STYLEABLE_Z;
    public static final int[] STYLEABLE_m0;
    public static final int[] STYLEABLE_n0;
    public static final int[] STYLEABLE_o0;
    public static final int[] STYLEABLE_d1;
    public static final int[] STYLEABLE_l1;
    public static final int[] STYLEABLE_m1;
    public static final int[] STYLEABLE_p1;
    public static final int[] STYLEABLE_t1;
    public static final int[] STYLEABLE_u1;
    public static final int[] STYLEABLE_v1;
    public static final int[] STYLEABLE_w1;
    public static final int[] STYLEABLE_x1;
    public static final int[] STYLEABLE_y1;
    public static final int[] STYLEABLE_z1;
    public static final int[] STYLEABLE_A1;
    public static final int[] STYLEABLE_B1;
    public static final int[] STYLEABLE_C1;
    public static final int[] STYLEABLE_D1;
    public static final int[] STYLEABLE_E1;
    public static final int[] STYLEABLE_F1;
    public static final int[] STYLEABLE_G1;
    public static final int[] STYLEABLE_J1;
    public static final int[] STYLEABLE_K1;
    public static final int[] STYLEABLE_M1;
    public static final int[] STYLEABLE_P1;
    public static final int[] STYLEABLE_Q1;
    public static final int[] STYLEABLE_R1;
    public static final int[] STYLEABLE_V1;
    public static final int[] STYLEABLE_W1;
    public static final int[] STYLEABLE_X1;
    public static final int[] STYLEABLE_Y1;
    public static final int[] STYLEABLE_Z1;
    public static final int[] STYLEABLE_a2;
    public static final int[] STYLEABLE_b2;
    public static final int[] STYLEABLE_c2;
    public static final int[] STYLEABLE_d2;
    public static final int[] STYLEABLE_e2;
    public static final int[] STYLEABLE_f2;
    public static final int[] STYLEABLE_g2;
    public static final int[] STYLEABLE_h2;
    public static final int[] STYLEABLE_i2;
    public static final int[] STYLEABLE_j2;
    public static final int[] STYLEABLE_k2;
    public static final int[] STYLEABLE_l2;
    public static final int[] STYLEABLE_n2;
    public static final int[] STYLEABLE_H2;
    public static final int[] STYLEABLE_L2;
    public static final int[] STYLEABLE_U2;
    public static final int[] STYLEABLE_f3;
    public static final int[] STYLEABLE_g3;
    public static final int[] STYLEABLE_j3;
    public static final int[] STYLEABLE_m3;
    public static final int[] STYLEABLE_p3;
    public static final int[] STYLEABLE_t3;
    public static final int[] STYLEABLE_x3;
    public static final int[] STYLEABLE_y3;
    public static final int[] STYLEABLE_A3;
    public static final int[] STYLEABLE_B3;
    public static final int[] STYLEABLE_C3;
    public static final int[] STYLEABLE_D3;
    public static final int[] STYLEABLE_E3;
    public static final int[] STYLEABLE_F3;
    public static final int[] STYLEABLE_G3;
    public static final int[] STYLEABLE_H3;
    public static final int[] STYLEABLE_I3;
    public static final int[] STYLEABLE_J3;
    public static final int[] STYLEABLE_K3;
    public static final int[] STYLEABLE_L3;
    public static final int[] STYLEABLE_M3;
    public static final int[] STYLEABLE_N3;
    public static final int[] STYLEABLE_O3;
    public static final int[] STYLEABLE_P3;
    public static final int[] STYLEABLE_R3;
    public static final int[] STYLEABLE_S3;
    public static final int[] STYLEABLE_T3;
    public static final int[] STYLEABLE_U3;
    public static final int[] STYLEABLE_V3;
    public static final int[] STYLEABLE_X3;
    public static final int[] STYLEABLE_Y3;
    public static final int[] STYLEABLE_j4;
    public static final int[] STYLEABLE_k4;
    public static final int[] STYLEABLE_l4;
    public static final int[] STYLEABLE_m4;
    public static final int[] STYLEABLE_v4;
    public static final int[] STYLEABLE_w4;
    public static final int[] STYLEABLE_x4;
    public static final int[] STYLEABLE_y4;
    public static final int[] STYLEABLE_z4;
    public static final int[] STYLEABLE_A4;
    public static final int[] STYLEABLE_B4;
    public static final int[] STYLEABLE_C4;
    public static final int[] STYLEABLE_D4;
    public static final int[] STYLEABLE_e5;
    public static final int[] STYLEABLE_s5;
    public static final int[] STYLEABLE_u5;
    public static final int[] STYLEABLE_E6;
    public static final int[] STYLEABLE_I6;
    public static final int[] STYLEABLE_J6;
    public static final int[] STYLEABLE_K6;
    public static final int[] STYLEABLE_L6;
    public static final int[] STYLEABLE_M6;
    public static final int[] STYLEABLE_N6;
    public static final int[] STYLEABLE_O6;
    public static final int[] STYLEABLE_P6;
    public static final int[] STYLEABLE_Q6;

    static {
        // Runs once, when the class is initialized, for example on the first read of any array
        // field; reading only the int constants does not trigger it because they are copied in at
        // compile time. Each array comes from its own literal and none refers to another, so the
        // order of these assignments does not affect the result. Every array lists its values in
        // rising order, so where both magnitude bands appear, the values near 16.8 million come
        // before those near 2.13 billion.
        STYLEABLE_a = new int[]{2130968640, 2130968647, 2130968648, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802,
                2130968803, 2130968841, 2130968869, 2130968870, 2130968902, 2130968998, 2130969005, 2130969011,
                2130969012, 2130969015, 2130969029, 2130969049, 2130969160, 2130969230, 2130969283, 2130969305,
                2130969306, 2130969400, 2130969403, 2130969502, 2130969512};
        // One-element arrays such as this one, STYLEABLE_c and STYLEABLE_K1 still need index 0 to
        // reach their value, and any other index throws ArrayIndexOutOfBoundsException; 16842931
        // is also index 0 of STYLEABLE_C1 and STYLEABLE_g2.
        STYLEABLE_b = new int[]{16842931};
        STYLEABLE_c = new int[]{16843071};
        // STYLEABLE_d has length 0, so index 0 already throws ArrayIndexOutOfBoundsException and a
        // loop over it runs zero times.
        STYLEABLE_d = new int[0];
        // STYLEABLE_e begins with the same two values as STYLEABLE_a, 2130968640 and 2130968647,
        // and ends with 2130969512 as STYLEABLE_a does, but the two are separate array objects, so
        // a write to one leaves the other unchanged.
        STYLEABLE_e = new int[]{2130968640, 2130968647, 2130968758, 2130968998, 2130969403, 2130969512};
        STYLEABLE_f = new int[]{2130968926, 2130969035};
        STYLEABLE_g = new int[]{16842994, 2130968694, 2130968695, 2130969149, 2130969150, 2130969225, 2130969360, 2130969362};
        // STYLEABLE_h and STYLEABLE_x4 hold the same six values in the same order yet are two
        // distinct arrays: h == x4 is false while Arrays.equals(h, x4) is true, so code comparing
        // them needs content equality.
        STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        STYLEABLE_i = new int[]{16842960, 16843161};
        // STYLEABLE_y4 holds only 16843161, which is also index 1 of STYLEABLE_i and index 0 of
        // this array, so the same value sits at a different position depending on which array is
        // read.
        STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
        STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130968902, 2130968927, 2130969139, 2130969140, 2130969394};
        STYLEABLE_t = new int[]{2130969388, 2130969389, 2130969391, 2130969392};
        STYLEABLE_u = new int[]{2130969137, 2130969138};
        STYLEABLE_x = new int[]{16843033, 2130969378, 2130969500, 2130969501};
        STYLEABLE_y = new int[]{16843074, 2130969496, 2130969497, 2130969498};
        STYLEABLE_z = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // STYLEABLE_A opens with 16842804, which STYLEABLE_z, STYLEABLE_t3, STYLEABLE_E6 and
        // STYLEABLE_J6 also hold at index 0, and ends with 2130969452 and 2130969480, which also
        // close STYLEABLE_e5.
        STYLEABLE_A = new int[]{16842804, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968882, 2130968883,
                2130968884, 2130968885, 2130968887, 2130968888, 2130968889, 2130968890, 2130968950, 2130968975,
                2130968984, 2130969072, 2130969142, 2130969452, 2130969480};
        // STYLEABLE_B is the longest array in the block, with two lower-band values and then
        // upper-band values only; positions count from 0, so 16842926 is at index 1 and 2130968577
        // at index 2.
        STYLEABLE_B = new int[]{16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591,
                2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
                2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
                2130968611, 2130968613, 2130968614, 2130968615, 2130968616, 2130968633, 2130968670, 2130968687,
                2130968688, 2130968689, 2130968690, 2130968691, 2130968697, 2130968698, 2130968712, 2130968721,
                2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968780,
                2130968781, 2130968788, 2130968813, 2130968860, 2130968865, 2130968866, 2130968871, 2130968873,
                2130968893, 2130968895, 2130968898, 2130968899, 2130968901, 2130969011, 2130969027, 2130969145,
                2130969146, 2130969147, 2130969148, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
                2130969156, 2130969157, 2130969158, 2130969159, 2130969256, 2130969257, 2130969258, 2130969282,
                2130969284, 2130969311, 2130969313, 2130969314, 2130969315, 2130969336, 2130969339, 2130969341,
                2130969342, 2130969375, 2130969376, 2130969415, 2130969463, 2130969465, 2130969466, 2130969467,
                2130969469, 2130969470, 2130969471, 2130969472, 2130969475, 2130969476, 2130969514, 2130969515,
                2130969516, 2130969517, 2130969548, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562,
                2130969563, 2130969564, 2130969565, 2130969566, 2130969567};
        STYLEABLE_C = new int[]{2130968641, 2130968651, 2130968653, 2130969013, 2130969193, 2130969237, 2130969547};
        STYLEABLE_K = new int[]{16843065, 2130969003, 2130969030, 2130969205, 2130969352, 2130969354, 2130969524, 2130969527,
                2130969529};
        // STYLEABLE_L ends with 2130969250, 2130969252 and 2130969253, exactly the three values of
        // STYLEABLE_Y1, so they sit at indexes 8 to 10 here and at 0 to 2 in Y1.
        STYLEABLE_L = new int[]{2130968649, 2130968902, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130969006,
                2130969250, 2130969252, 2130969253};
        // STYLEABLE_L and STYLEABLE_M both start with 2130968649 followed by 2130968902; after
        // index 1 their contents part ways.
        STYLEABLE_M = new int[]{2130968649, 2130968902, 2130969041, 2130969044, 2130969046, 2130969047, 2130969050, 2130969062,
                2130969063, 2130969064, 2130969071, 2130969201};
        // STYLEABLE_Z ends with 2130969345 and 2130969348, the two values that make up all of
        // STYLEABLE_m3; that pair recurs side by side and in this order in STYLEABLE_o0,
        // STYLEABLE_J1, STYLEABLE_n2, STYLEABLE_f3, STYLEABLE_J3, STYLEABLE_j4 and STYLEABLE_u5.
        STYLEABLE_Z = new int[]{16843840, 2130968649, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968666,
                2130968667, 2130968668, 2130968990, 2130969345, 2130969348};
        STYLEABLE_m0 = new int[]{2130968620};
        // STYLEABLE_n0 starts with 16843071, the sole value of STYLEABLE_c, and its last five
        // values, 2130968804, 2130968805, 2130968807, 2130968808 and 2130968810, also open
        // STYLEABLE_j4, which adds 2130968806 and 2130968809 between them, so the same value has a
        // different index in each array.
        STYLEABLE_n0 = new int[]{16843071, 16843072, 2130968702, 2130968703, 2130968704, 2130968706, 2130968707, 2130968708,
                2130968804, 2130968805, 2130968807, 2130968808, 2130968810};
        // STYLEABLE_o0 shows the mixed layout many arrays here use: seven lower-band values at
        // indexes 0 to 6, then upper-band values from index 7 on, so 2130968715 is at index 7.
        STYLEABLE_o0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968715, 2130968716,
                2130968719, 2130968720, 2130968722, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728,
                2130968729, 2130968730, 2130968731, 2130968732, 2130968737, 2130968738, 2130968739, 2130968741,
                2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968914,
                2130969004, 2130969016, 2130969021, 2130969326, 2130969345, 2130969348, 2130969356, 2130969477,
                2130969481};
        STYLEABLE_d1 = new int[]{2130968714, 2130968733, 2130968734, 2130968735, 2130969343, 2130969363, 2130969365};
        STYLEABLE_l1 = new int[]{2130969031, 2130969033, 2130969034};
        STYLEABLE_m1 = new int[]{2130968747, 2130968750};
        STYLEABLE_p1 = new int[]{2130968748, 2130969185, 2130969344};
        STYLEABLE_t1 = new int[]{2130968762, 2130968763, 2130968811, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
                2130968934, 2130968935, 2130969196, 2130969331, 2130969333, 2130969395, 2130969502, 2130969503,
                2130969513};
        STYLEABLE_u1 = new int[]{2130969081, 2130969082};
        STYLEABLE_v1 = new int[]{16843173, 16843551, 2130968621};
        STYLEABLE_w1 = new int[]{16843015, 2130968692, 2130968699, 2130968700};
        // STYLEABLE_x1 and STYLEABLE_A1 agree through index 12; A1 then adds 16843189 and 16843190
        // after 16843072 and 2130968858 after 2130968794, and lacks x1's final 2130969549, so an
        // index taken from one does not carry over to the other from index 13 on.
        STYLEABLE_x1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968655,
                2130968656, 2130968657, 2130968710, 2130968793, 2130968794, 2130968881, 2130968955, 2130968956,
                2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
                2130968965, 2130968966, 2130968967, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973,
                2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
                2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
                2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
                2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
                2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
                2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
                2130969132, 2130969133, 2130969219, 2130969220, 2130969264, 2130969272, 2130969534, 2130969536,
                2130969549};
        // STYLEABLE_y1 shares the long 2130969083 to 2130969133 stretch with STYLEABLE_x1, but its
        // lower-band start differs from index 1, which holds 16842965 here against 16842960 in x1.
        STYLEABLE_y1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
                16843071, 16843072, 16843699, 16843700, 16843840, 2130968655, 2130968656, 2130968657, 2130968710,
                2130968790, 2130968793, 2130968794, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959,
                2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967,
                2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130969075, 2130969083, 2130969084,
                2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
                2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
                2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
                2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
                2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
                2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
                2130969136};
        STYLEABLE_z1 = new int[]{2130968796, 2130969276};
        STYLEABLE_A1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968624, 2130968655, 2130968656, 2130968657, 2130968710, 2130968793, 2130968794, 2130968858,
                2130968881, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
                2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968969, 2130968970,
                2130968971, 2130968972, 2130968973, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
                2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
                2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
                2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111,
                2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
                2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128,
                2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969219, 2130969220, 2130969264,
                2130969272, 2130969534, 2130969536};
        STYLEABLE_B1 = new int[]{2130969068, 2130969393};
        // The stretch from 2130969083 to 2130969133 in STYLEABLE_x1, STYLEABLE_y1, STYLEABLE_A1
        // and STYLEABLE_e2 steps over 2130969125, which STYLEABLE_C1 holds at index 4.
        STYLEABLE_C1 = new int[]{16842931, 2130969078, 2130969079, 2130969080, 2130969125, 2130969134, 2130969135};
        STYLEABLE_D1 = new int[]{2130968632, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968842,
                2130968843};
        STYLEABLE_E1 = new int[]{2130968630, 2130968631, 2130968654, 2130968766, 2130968886, 2130968989, 2130969374, 2130969484};
        STYLEABLE_F1 = new int[]{2130968761, 2130968902, 2130968936, 2130969004, 2130969356, 2130969361};
        STYLEABLE_G1 = new int[]{2130968658, 2130968659};
        STYLEABLE_J1 = new int[]{16842766, 2130968649, 2130968650, 2130968669, 2130968902, 2130968914, 2130968943, 2130968944,
                2130969004, 2130969014, 2130969195, 2130969304, 2130969326, 2130969345, 2130969348, 2130969356,
                2130969543};
        // STYLEABLE_K1 is index 0 of STYLEABLE_G1 on its own; reading index 1 of K1 throws, where
        // index 1 of G1 returns 2130968659.
        STYLEABLE_K1 = new int[]{2130968658};
        STYLEABLE_M1 = new int[]{2130969058, 2130969143};
        STYLEABLE_P1 = new int[]{2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982};
        STYLEABLE_Q1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968974, 2130968983, 2130968984, 2130968985,
                2130969541};
        STYLEABLE_R1 = new int[]{16843017, 16843264, 2130968986};
        STYLEABLE_V1 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        STYLEABLE_W1 = new int[]{16843173, 16844052};
        STYLEABLE_X1 = new int[]{2130968623, 2130968686, 2130968812, 2130968832, 2130969248, 2130969327, 2130969328, 2130969329,
                2130969551};
        STYLEABLE_Y1 = new int[]{2130969250, 2130969252, 2130969253};
        // STYLEABLE_Z1 holds the first 16 values of STYLEABLE_a2 plus 16843552 and 16843553 at
        // indexes 1 and 2, which a2 lacks, so the two line up only at index 0.
        STYLEABLE_Z1 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968834, 2130968988, 2130969219, 2130969221, 2130969534, 2130969536};
        STYLEABLE_a2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968834, 2130968988, 2130969219, 2130969221, 2130969534, 2130969536, 2130969553,
                2130969554, 2130969555, 2130969556};
        STYLEABLE_b2 = new int[]{2130968834, 2130968881, 2130968988, 2130969066, 2130969221, 2130969264, 2130969266, 2130969267,
                2130969268, 2130969269, 2130969366, 2130969534};
        // STYLEABLE_a2 and STYLEABLE_c2 both have 20 entries and agree on the first 16; at the
        // tail a2 ends 2130969553 to 2130969556 and c2 ends 2130969552 to 2130969555, so index 16
        // gives 2130969553 from a2 and 2130969552 from c2.
        STYLEABLE_c2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968834, 2130968988, 2130969219, 2130969221, 2130969534, 2130969536, 2130969552,
                2130969553, 2130969554, 2130969555};
        STYLEABLE_d2 = new int[]{2130968988, 2130969221, 2130969222, 2130969223, 2130969239, 2130969241, 2130969242, 2130969538,
                2130969539, 2130969540};
        STYLEABLE_e2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968655, 2130968656, 2130968657, 2130968710, 2130968793, 2130968794, 2130969083, 2130969084,
                2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
                2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
                2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
                2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969115, 2130969116, 2130969117,
                2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126,
                2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969194,
                2130969198, 2130969204, 2130969208};
        STYLEABLE_f2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968870, 2130968872, 2130969200, 2130969355};
        STYLEABLE_g2 = new int[]{16842931, 16842996, 16842997, 16843137};
        STYLEABLE_h2 = new int[]{2130969028, 2130969032};
        STYLEABLE_i2 = new int[]{16843436, 16843437};
        // STYLEABLE_j2, STYLEABLE_k2, STYLEABLE_P1, STYLEABLE_D3 and STYLEABLE_I3 each hold one
        // unbroken stretch of consecutive values, so element i equals element 0 plus i, for
        // example 2130968642 + 3 = 2130968645 at index 3 of j2.
        STYLEABLE_j2 = new int[]{2130968642, 2130968643, 2130968644, 2130968645};
        STYLEABLE_k2 = new int[]{2130969162, 2130969163, 2130969164, 2130969165, 2130969166};
        STYLEABLE_l2 = new int[]{16843296};
        // STYLEABLE_n2 and STYLEABLE_U2 both carry 16843191 to 16843194, at indexes 1 to 4 in n2
        // and 0 to 3 in U2.
        STYLEABLE_n2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968649, 2130968650, 2130968820,
                2130968902, 2130969015, 2130969017, 2130969018, 2130969019, 2130969022, 2130969023, 2130969326,
                2130969345, 2130969348, 2130969396, 2130969397};
        STYLEABLE_H2 = new int[]{2130968713, 2130969343, 2130969365};
        STYLEABLE_L2 = new int[]{16843277, 2130968846, 2130968847, 2130968848, 2130968849, 2130969235, 2130969312, 2130969568,
                2130969569, 2130969570};
        STYLEABLE_U2 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969042, 2130969051, 2130969052, 2130969059,
                2130969060, 2130969064};
        STYLEABLE_f3 = new int[]{16843237, 2130968705, 2130968715, 2130968717, 2130968718, 2130968719, 2130969326, 2130969345,
                2130969348, 2130969390, 2130969396, 2130969397};
        // STYLEABLE_g3 and STYLEABLE_j3 are equal in content, and STYLEABLE_B4 holds just their
        // second value, 2130969544, so B4[0] equals g3[1] and j3[1].
        STYLEABLE_g3 = new int[]{2130968699, 2130969544};
        STYLEABLE_j3 = new int[]{2130968699, 2130969544};
        STYLEABLE_m3 = new int[]{2130969345, 2130969348};
        // STYLEABLE_p3 and STYLEABLE_t3 differ only at index 0, 16843958 against 16842804; indexes
        // 1 and 2 hold 16844159 and 2130969142 in both.
        STYLEABLE_p3 = new int[]{16843958, 16844159, 2130969142};
        STYLEABLE_t3 = new int[]{16842804, 16844159, 2130969142};
        STYLEABLE_x3 = new int[]{2130968749, 2130969067};
        STYLEABLE_y3 = new int[]{2130969229};
        // Five of STYLEABLE_A3's six values also appear in STYLEABLE_B3; 16843232 does not, as B3
        // goes from 16843231 straight to 16843233.
        STYLEABLE_A3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        STYLEABLE_B3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968590, 2130968608, 2130968610, 2130968622, 2130968797,
                2130969022, 2130969023, 2130969238, 2130969353, 2130969519};
        STYLEABLE_C3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969303, 2130969398};
        STYLEABLE_D3 = new int[]{2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214};
        STYLEABLE_E3 = new int[]{2130968624, 2130968881, 2130969218, 2130969220, 2130969264, 2130969534};
        STYLEABLE_F3 = new int[]{2130969240, 2130969243};
        STYLEABLE_G3 = new int[]{2130968627, 2130968833, 2130969075, 2130969216, 2130969219, 2130969357};
        STYLEABLE_H3 = new int[]{2130968850, 2130969076};
        STYLEABLE_I3 = new int[]{2130969448, 2130969449, 2130969450};
        STYLEABLE_J3 = new int[]{16842964, 16842973, 16843039, 2130968902, 2130968997, 2130969041, 2130969043, 2130969045,
                2130969046, 2130969047, 2130969048, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
                2130969056, 2130969057, 2130969061, 2130969064, 2130969201, 2130969345, 2130969348};
        STYLEABLE_K3 = new int[]{2130968745, 2130969446};
        STYLEABLE_L3 = new int[]{2130968874, 2130968875, 2130968876, 2130969141, 2130969190, 2130969197, 2130969224, 2130969233,
                2130969244, 2130969520, 2130969521, 2130969522};
        STYLEABLE_M3 = new int[]{16843126, 16843465, 2130969247};
        STYLEABLE_N3 = new int[]{2130969387};
        STYLEABLE_O3 = new int[]{16842972, 16843551, 2130969114, 2130969219, 2130969549};
        // STYLEABLE_P3 holds only 2130969185, the element at index 1 of STYLEABLE_p1.
        STYLEABLE_P3 = new int[]{2130969185};
        STYLEABLE_R3 = new int[]{2130969206, 2130969546};
        STYLEABLE_S3 = new int[]{2130969249, 2130969255};
        STYLEABLE_T3 = new int[]{16842948, 16842987, 16842993, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
                2130969077, 2130969324, 2130969373, 2130969379};
        STYLEABLE_U3 = new int[]{2130969037};
        STYLEABLE_V3 = new int[]{2130968665};
        STYLEABLE_X3 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968751, 2130968789, 2130968852, 2130968991,
                2130969024, 2130969074, 2130969308, 2130969309, 2130969334, 2130969335, 2130969399, 2130969407,
                2130969550};
        STYLEABLE_Y3 = new int[]{2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968821, 2130968822, 2130968823,
                2130968824, 2130968825};
        STYLEABLE_j4 = new int[]{2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130969345,
                2130969348, 2130969396, 2130969397};
        STYLEABLE_k4 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130968995, 2130968996, 2130969069, 2130969070,
                2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969493, 2130969494, 2130969495,
                2130969499, 2130969524, 2130969525, 2130969526, 2130969528};
        STYLEABLE_l4 = new int[]{2130969369, 2130969370, 2130969371};
        STYLEABLE_m4 = new int[]{16843039, 2130968609, 2130968625, 2130968646, 2130968649, 2130968650, 2130968902, 2130969191};
        STYLEABLE_v4 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969283};
        STYLEABLE_w4 = new int[]{16842960, 2130968795};
        STYLEABLE_x4 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        STYLEABLE_y4 = new int[]{16843161};
        STYLEABLE_z4 = new int[]{2130968853};
        STYLEABLE_A4 = new int[]{16843044, 16843045, 16843074, 2130969359, 2130969377, 2130969411, 2130969412, 2130969416,
                2130969490, 2130969491, 2130969492, 2130969523, 2130969530, 2130969531};
        STYLEABLE_B4 = new int[]{2130969544};
        STYLEABLE_C4 = new int[]{16842754, 16842994, 16843087};
        // STYLEABLE_D4 counts up by one from 2130969419 but steps over 2130969442, so element i
        // equals 2130969419 + i only through index 22; index 23 holds 2130969443.
        STYLEABLE_D4 = new int[]{2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426,
                2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434,
                2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969443,
                2130969444, 2130969445};
        STYLEABLE_e5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130968975, 2130968984, 2130969452, 2130969480};
        STYLEABLE_s5 = new int[]{2130969478};
        // STYLEABLE_u5 opens with 16842766, the same index 0 value as STYLEABLE_J1, STYLEABLE_A3
        // and STYLEABLE_k4, and holds the 2130969345, 2130969348 pair in its middle rather than at
        // its end.
        STYLEABLE_u5 = new int[]{16842766, 16842906, 16843088, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
                2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968826, 2130968827,
                2130968828, 2130968829, 2130968830, 2130968831, 2130968906, 2130968907, 2130968908, 2130968909,
                2130968910, 2130968911, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923,
                2130968924, 2130968928, 2130968999, 2130969000, 2130969001, 2130969002, 2130969007, 2130969008,
                2130969009, 2130969010, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969273,
                2130969274, 2130969275, 2130969300, 2130969301, 2130969302, 2130969345, 2130969348, 2130969382,
                2130969383, 2130969384, 2130969385, 2130969386, 2130969404, 2130969405, 2130969406};
        STYLEABLE_E6 = new int[]{16842804, 2130968912, 2130968913};
        // STYLEABLE_I6 repeats the run 2130968798 to 2130968803 that STYLEABLE_a holds at indexes
        // 3 to 8, but here at indexes 5 to 10.
        STYLEABLE_I6 = new int[]{16842927, 16843072, 2130968693, 2130968759, 2130968760, 2130968798, 2130968799, 2130968800,
                2130968801, 2130968802, 2130968803, 2130969160, 2130969161, 2130969192, 2130969201, 2130969227,
                2130969228, 2130969283, 2130969400, 2130969401, 2130969402, 2130969502, 2130969504, 2130969505,
                2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511};
        STYLEABLE_J6 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968649};
        // STYLEABLE_K6 equals indexes 1 to 11 of STYLEABLE_Z1, so K6[i] matches Z1[i + 1], for
        // example K6[0] and Z1[1] are both 16843552.
        STYLEABLE_K6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840};
        STYLEABLE_L6 = new int[]{16842960, 2130968639, 2130968791, 2130968792, 2130968897, 2130969076, 2130969217, 2130969264,
                2130969380, 2130969533, 2130969535};
        STYLEABLE_M6 = new int[]{2130968795, 2130969317, 2130969318, 2130969319, 2130969320};
        STYLEABLE_N6 = new int[]{16842752, 16842970, 2130969251, 2130969254, 2130969482};
        STYLEABLE_O6 = new int[]{16842964, 2130968649, 2130968650};
        // STYLEABLE_P6 holds only 16842948, which is index 0 of STYLEABLE_x1, STYLEABLE_y1,
        // STYLEABLE_A1, STYLEABLE_e2 and STYLEABLE_T3 and index 1 of STYLEABLE_f2.
        STYLEABLE_P6 = new int[]{16842948};
        // STYLEABLE_Q6 starts with 16842960, as STYLEABLE_i, STYLEABLE_w4 and STYLEABLE_L6 do,
        // followed by 16842994, which is index 0 of STYLEABLE_g and index 1 of STYLEABLE_C4.
        STYLEABLE_Q6 = new int[]{16842960, 16842994, 16842995};
    }
}

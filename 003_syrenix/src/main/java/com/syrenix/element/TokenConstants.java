/*
 * Groups integer constants for implementing classes: cell groups, text alignments, sorting codes,
 * two fixed hash values and a run of plain identifiers.
 */
package com.syrenix.element;

public interface TokenConstants {
    int CELL_GROUP_0 = 0;
    int CELL_GROUP_1 = 1;
    int CELL_GROUP_2 = 2;
    int CELL_GROUP_3 = 3;

    int TALIGN_0 = 0;
    int TALIGN_1 = 1;

    int SORTING_0 = 0;
    int SORTING_1 = 1;
    /**
     * These hash values are fixed literals, so any code that compares against them must use
     * exactly these ints.
     */
    int HASH_2089925895 = 2089925895;
    int HASH_858523452 = 858523452;

    /**
     * Each ID_n equals n, from ID_0 = 0 through ID_59 = 59, so the name adds no meaning beyond the
     * number itself.
     */
    int ID_0 = 0;
    int ID_1 = 1;
    int ID_2 = 2;
    int ID_3 = 3;
    int ID_4 = 4;
    int ID_5 = 5;
    int ID_6 = 6;
    int ID_7 = 7;
    int ID_8 = 8;
    int ID_9 = 9;
    int ID_10 = 10;
    int ID_11 = 11;
    int ID_12 = 12;
    int ID_13 = 13;
    int ID_14 = 14;
    int ID_15 = 15;
    int ID_16 = 16;
    int ID_17 = 17;
    int ID_18 = 18;
    int ID_19 = 19;
    int ID_20 = 20;
    int ID_21 = 21;
    int ID_22 = 22;
    int ID_23 = 23;
    int ID_24 = 24;
    int ID_25 = 25;
    int ID_26 = 26;
    int ID_27 = 27;
    int ID_28 = 28;
    int ID_29 = 29;
    int ID_30 = 30;
    int ID_31 = 31;
    int ID_32 = 32;
    int ID_33 = 33;
    int ID_34 = 34;
    int ID_35 = 35;
    int ID_36 = 36;
    int ID_37 = 37;
    int ID_38 = 38;
    int ID_39 = 39;
    int ID_40 = 40;
    int ID_41 = 41;
    int ID_42 = 42;
    int ID_43 = 43;
    int ID_44 = 44;
    int ID_45 = 45;
    int ID_46 = 46;
    int ID_47 = 47;
    int ID_48 = 48;
    int ID_49 = 49;
    int ID_50 = 50;
    int ID_51 = 51;
    int ID_52 = 52;
    int ID_53 = 53;
    int ID_54 = 54;
    int ID_55 = 55;
    int ID_56 = 56;
    int ID_57 = 57;
    int ID_58 = 58;
    int ID_59 = 59;
}

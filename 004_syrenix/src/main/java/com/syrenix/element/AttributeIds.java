/*
 * Holds integer ids that parsing code compares against the property id passed in with the
 * TemplateTokenizer. TemplateComponent.readProperty, Hyperlink.readAttribute and
 * FileLinkElement.readProperty switch or test on the named ones below. Each TAG_ constant is named
 * after its own value, with N standing for a minus sign. The two arrays hold one id per kind code.
 * The interface has no access modifier, so only com.syrenix.element sees it, and its fields are
 * implicitly public static final.
 */
package com.syrenix.element;

interface AttributeIds {
    /**
     * Each TAG_ name spells out its value, so changing a value means renaming the constant with
     * it.
     */
    final static int TAG_1858637379 = 1858637379;
    final static int TAG_1104599166 = 1104599166;
    /**
     * Holds 18 entries, the same count as the kind codes 0 to 17 in TemplateComponent. Keep the length
     * in step if kinds are added.
     */
    final static int[] KIND_TAG_IDS ={ -485389853, 1524138452, -1129993657, 1084101012, 983302973, 1987321047,
                        1637635159, 1859256, 195225046, -346474714, -1156857123, -1731732582, 866069619, 432427379,
                        -231600618, -911410539, -456732357, -1826704531};
    /**
     * Like KIND_TAG_IDS, it holds 18 entries, one for each kind code from 0 to 17.
     */
    final static int[] KIND_ALT_TAG_IDS ={ 1626386572, -730644803, 1406096496, 2124660747, -195501196, -998262834, -464751424, 56883233, -2059558209, -1804682979,
                        -116297388, -691172847, 1906629354, -1669959204, -1689808883, 1624679614, 359168164, -878370538};
    final static int TAG_1780289173 = 1780289173;
    final static int TAG_N1176243778 = -1176243778;
    final static int TAG_1795909856 = 1795909856;
    final static int TAG_N1160623095 = -1160623095;
    final static int TAG_2129376779 = 2129376779;
    final static int TAG_N229410316 = -229410316;
    final static int TAG_N1176665123 = -1176665123;
    final static int TAG_N1926139756 = -1926139756;
    final static int TAG_1642992271 = 1642992271;
    final static int TAG_893517638 = 893517638;
    final static int TAG_1781123104 = 1781123104;
    final static int TAG_N1175409847 = -1175409847;
    final static int TAG_N1292271723 = -1292271723;
    final static int TAG_747912318 = 747912318;
    final static int TAG_1527385671 = 1527385671;
    final static int TAG_N727397584 = -727397584;
    final static int TAG_1783818089 = 1783818089;
    final static int TAG_N1172714862 = -1172714862;
    final static int TAG_N586106574 = -586106574;
    final static int TAG_N2044314839 = -2044314839;
    final static int TAG_1507923183 = 1507923183;
    final static int TAG_1399967270 = 1399967270;
    final static int TAG_332174304 = 332174304;
    final static int TAG_N1922608951 = -1922608951;
    /**
     * Read by TemplateComponent.readProperty: each occurrence appends one Hyperlink from newHyperlink()
     * to the text children.
     */
    final static int TEXT_CHILD_ID = -624479617;
    final static int TAG_416080118 = 416080118;
    /**
     * TemplateComponent.readProperty takes the link for this id from the schema's getRuns and adds
     * it to the same text-children list as TEXT_CHILD_ID.
     */
    final static int TEXT_CHILD_ALT_ID = 2002753128;
    final static int TAG_N1251654433 = -1251654433;
    /**
     * Each occurrence adds one HyperTarget from the schema's getWidow to the element children, not
     * to the text children.
     */
    final static int ELEMENT_CHILD_ID = -965087295;
    final static int TAG_N2143891464 = -2143891464;
    final static int TAG_N502572083 = -502572083;
    final static int TAG_N1960780348 = -1960780348;
    final static int TAG_131763789 = 131763789;
    final static int TAG_N2051427082 = -2051427082;
    final static int TAG_N1991382896 = -1991382896;
    /**
     * Hyperlink.readAttribute reads an optional boolean into altHlink for this id, and
     * writeAttributes writes it back under ALT_HLINK.
     */
    final static int ALT_HLINK_ID = 2113640972;
    final static int TAG_N1001799023 = -1001799023;
    final static int TAG_N494936697 = -494936697;
    final static int TAG_1080019996 = 1080019996;
    final static int TAG_1937253401 = 1937253401;
    final static int TAG_1979827721 = 1979827721;
    final static int TAG_N74674107 = -74674107;
    final static int TAG_N409566839 = -409566839;
    final static int TAG_N482594824 = -482594824;
    final static int TAG_N1975432125 = -1975432125;
    final static int TAG_371810871 = 371810871;
    /**
     * TemplateComponent reads the context-element expression for this id and writes it back under
     * CONTEXT_ELEMENT_EXPR.
     */
    final static int CONTEXT_ELEMENT_EXPR_ID = 737350184;
    final static int TAG_1746537160 = 1746537160;
    /**
     * The description expression, written back under DESCR.
     */
    final static int DESCR_ID = 64936929;
    final static int TAG_N172331412 = -172331412;
    final static int TAG_N1670179476 = -1670179476;
    /**
     * An optional boolean for the disabled flag, written back under DISABLED only when true.
     */
    final static int DISABLED_ID = 1053567612;
    final static int TAG_1630375618 = 1630375618;
    final static int TAG_1194931108 = 1194931108;
    final static int TAG_1714662624 = 1714662624;
    final static int TAG_N761775398 = -761775398;
    final static int TAG_N576252257 = -576252257;
    final static int TAG_2019825 = 2019825;
    final static int TAG_N1474683348 = -1474683348;
    final static int TAG_N1226008368 = -1226008368;
    final static int TAG_1773218168 = 1773218168;
    final static int TAG_N849800658 = -849800658;
    /**
     * The condition expression, written back under COND.
     */
    final static int CONDITION_ID = 2074402;
    final static int TAG_N313257549 = -313257549;
    final static int TAG_N1527663527 = -1527663527;
    final static int TAG_N738914557 = -738914557;
    final static int TAG_1761024716 = 1761024716;
    /**
     * Tested by FileLinkElement.readProperty before it falls back to the inherited parsing.
     */
    final static int FILE_URL_EXPR_ID = 1897941576;
    final static int TAG_2073804664 = 2073804664;
    final static int TAG_422493438 = 422493438;
    final static int TAG_N110095933 = -110095933;
    /**
     * The finish expression, written back under FINISH_EXPR.
     */
    final static int FINISH_EXPR_ID = -764981727;
    final static int TAG_742875847 = 742875847;
    final static int TAG_N1991036311 = -1991036311;
    final static int TAG_40557894 = 40557894;
    /**
     * Marks a block that TemplateComponent reads into its existing attributes container and writes
     * back under FMT.
     */
    final static int FMT_ID = 69741;
    final static int TAG_1914131366 = 1914131366;
    final static int TAG_N2055442511 = -2055442511;
    final static int TAG_N1883377312 = -1883377312;
    final static int TAG_68796988 = 68796988;
    final static int TAG_N1229664608 = -1229664608;
    final static int TAG_97668066 = 97668066;
    final static int TAG_N928113730 = -928113730;
    final static int TAG_2157948 = 2157948;
    final static int TAG_455867988 = 455867988;
    final static int TAG_N158426395 = -158426395;
    final static int TAG_897198173 = 897198173;
    /**
     * The init expression, written back under INIT_EXPR.
     */
    final static int INIT_EXPR_ID = -1736919100;
    final static int TAG_1010367314 = 1010367314;
    final static int TAG_N1717523822 = -1717523822;
    final static int TAG_N2056392918 = -2056392918;
    final static int TAG_78336215 = 78336215;
    final static int TAG_72636017 = 72636017;
    /**
     * Reads a single element type. MATCHING_ETS_ID on the next line reads type alternatives into
     * the same field.
     */
    final static int MATCHING_ET_ID = 127005745;
    final static int MATCHING_ETS_ID = -357789118;
    final static int TAG_2388619 = 2388619;
    final static int TAG_N245377239 = -245377239;
    final static int TAG_1284879172 = 1284879172;
    final static int TAG_1536913071 = 1536913071;
    final static int TAG_N1185587601 = -1185587601;
    final static int TAG_N1959401453 = -1959401453;
    /**
     * The output checker expression, written back under OUTPUT_CHECKER_EXPR.
     */
    final static int OUTPUT_CHECKER_ID = -227915043;
    final static int TAG_1074320389 = 1074320389;
    final static int TAG_N1558007004 = -1558007004;
    final static int TAG_N922479578 = -922479578;
    final static int TAG_N1866891320 = -1866891320;
    final static int TAG_1358113720 = 1358113720;
    final static int TAG_75898989 = 75898989;
    final static int TAG_N395116274 = -395116274;
    final static int TAG_N1694194457 = -1694194457;
    final static int TAG_110505215 = 110505215;
    final static int TAG_N869305548 = -869305548;
    final static int TAG_N2109445210 = -2109445210;
    final static int TAG_N1292736459 = -1292736459;
    final static int TAG_N73107600 = -73107600;
    final static int TAG_1227288539 = 1227288539;
    final static int TAG_1380052217 = 1380052217;
    final static int TAG_1782705783 = 1782705783;
    final static int TAG_2098114860 = 2098114860;
    final static int TAG_617051303 = 617051303;
    final static int TAG_78726708 = 78726708;
    final static int TAG_N1306599068 = -1306599068;
    final static int TAG_N1828405987 = -1828405987;
    final static int TAG_N613162780 = -613162780;
    final static int TAG_N1828176913 = -1828176913;
    final static int TAG_N1828337680 = -1828337680;
    final static int TAG_N318399939 = -318399939;
    final static int TAG_N1852660328 = -1852660328;
    final static int TAG_N1590507548 = -1590507548;
    final static int TAG_2097440665 = 2097440665;
    final static int TAG_N1180263158 = -1180263158;
    final static int TAG_1566532618 = 1566532618;
    final static int TAG_N134231160 = -134231160;
    final static int TAG_N1838656823 = -1838656823;
    final static int TAG_1310955603 = 1310955603;
    final static int TAG_N1690780824 = -1690780824;
    final static int TAG_N1477362458 = -1477362458;
    final static int TAG_1105148184 = 1105148184;
    final static int TAG_1971048989 = 1971048989;
    final static int TAG_972976598 = 972976598;
    /**
     * This id and the next hold Hyperlink's target expression and target-always flag, written back
     * under TARGET_FRAME_EXPR and TARGET_FRAME_ALWAYS.
     */
    final static int TARGET_FRAME_EXPR_ID = 1234238741;
    final static int TARGET_ALWAYS_ID = 567052591;
    final static int TAG_N1329617375 = -1329617375;
    final static int TAG_N1329184801 = -1329184801;
    final static int TAG_2571565 = 2571565;
    /**
     * The Hyperlink title expression, written back under TITLE_EXPR.
     */
    final static int TITLE_EXPR_ID = -1259150436;
    final static int TAG_978288849 = 978288849;
    final static int TAG_814630129 = 814630129;
    /**
     * Holds the same value as TAG_N158426395, so the two cannot both be case labels in one switch.
     */
    final static int TAG_N158426395_ALIAS = -158426395;
    final static int TAG_84867 = 84867;
}

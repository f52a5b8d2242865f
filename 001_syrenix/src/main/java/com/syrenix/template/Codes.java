/*
 * Holds the integer codes that the package's attribute readers switch on. Each readAttribute
 * compares the code of the attribute being parsed against these constants and returns true once it
 * has consumed the value. ElementIterator tries its own codes first and passes any other code on
 * to TemplateComponent, whose switch returns false for codes it does not handle. The values are
 * compile-time constants, so they can be case labels, and any two constants used in one switch
 * must differ. Several pairs with an _ALT name offer a second way of reading the same field.
 */
package com.syrenix.template;

// Codes of the template attributes
interface Codes
{
	static final int PROPERTY_KEY_01 = 1858637379;
	static final int PROPERTY_KEY_02 = 1104599166;

	/**
	 * Has 17 entries, as does KEY_TABLE_B. The reference is final but the entries are not, so a
	 * write to any element is seen by every user of the table.
	 */
	static final int[] KEY_TABLE_A = {

	-485389853, 1524138452, -1129993657, 1084101012, 983302973, 1987321047, 1637635159, 1859256, 195225046,

	-346474714, -1731732582, 866069619, 432427379, -231600618, -911410539, -456732357, -1826704531

	};

	static final int[] KEY_TABLE_B = {

	1626386572, -730644803, 1406096496, 2124660747, -195501196, -998262834, -464751424, 56883233,

	-2059558209, -1804682979, -691172847, 1906629354, -1669959204, -1689808883, 1624679614, 359168164,

	-878370538

	};

	/**
	 * Each CODE_ constant is named after its own value, with N standing for a minus sign.
	 */
	static final int CODE_1780289173 = 1780289173;
	static final int CODE_N1176243778 = -1176243778;
	static final int CODE_1795909856 = 1795909856;
	static final int CODE_N1160623095 = -1160623095;
	static final int CODE_2129376779 = 2129376779;
	static final int CODE_N229410316 = -229410316;
	static final int CODE_N1176665123 = -1176665123;
	static final int CODE_N1926139756 = -1926139756;
	static final int CODE_1642992271 = 1642992271;
	static final int CODE_893517638 = 893517638;
	static final int CODE_1781123104 = 1781123104;
	static final int CODE_N1175409847 = -1175409847;
	static final int CODE_N1292271723 = -1292271723;
	static final int CODE_747912318 = 747912318;
	static final int CODE_1527385671 = 1527385671;
	static final int CODE_N727397584 = -727397584;
	static final int CODE_1783818089 = 1783818089;
	static final int CODE_N1172714862 = -1172714862;
	static final int CODE_N586106574 = -586106574;
	static final int CODE_N2044314839 = -2044314839;
	static final int CODE_1507923183 = 1507923183;
	static final int CODE_1399967270 = 1399967270;
	static final int CODE_332174304 = 332174304;
	static final int CODE_N1922608951 = -1922608951;
	/**
	 * TemplateComponent handles this code by having the tokenizer's factory create a switch,
	 * parsing its children, then appending it to the subsection list.
	 */
	static final int SUBSECTIONS = -624479617;
	static final int CODE_416080118 = 416080118;
	/**
	 * Read like SUBSECTIONS, except that the factory creates a sequence instead of a switch; both
	 * go into the same list.
	 */
	static final int SUBSECTIONS_ALT = 2002753128;
	static final int CODE_N1251654433 = -1251654433;
	/**
	 * Each occurrence appends one parsed theme item to TemplateComponent's attribute item list.
	 */
	static final int ATTRIBUTES = -965087295;
	static final int CODE_N2143891464 = -2143891464;
	static final int CODE_N502572083 = -502572083;
	static final int CODE_N1960780348 = -1960780348;
	static final int CODE_131763789 = 131763789;
	static final int CODE_N2051427082 = -2051427082;
	static final int CODE_N1991382896 = -1991382896;
	static final int CODE_2113640972 = 2113640972;
	static final int CODE_N494936697 = -494936697;
	static final int CODE_1080019996 = 1080019996;
	static final int CODE_N1975432125 = -1975432125;
	static final int CODE_371810871 = 371810871;
	static final int CONTEXT_ELEMENT_EXPR = 737350184;
	static final int CODE_1746537160 = 1746537160;
	static final int DESCRIPTION = 64936929;
	static final int CODE_N172331412 = -172331412;
	static final int DISABLED = 1053567612;
	static final int CODE_1630375618 = 1630375618;
	static final int CODE_1194931108 = 1194931108;
	static final int CODE_1714662624 = 1714662624;
	static final int CODE_N761775398 = -761775398;
	static final int CODE_N576252257 = -576252257;
	static final int CODE_2019825 = 2019825;
	static final int CODE_N1474683348 = -1474683348;
	static final int ELEMENT_ENUM_EXPR = -1226008368;
	static final int CODE_1773218168 = 1773218168;
	static final int CODE_N849800658 = -849800658;
	/**
	 * Trimmed on read, and any non-empty result makes isHidden return true.
	 */
	static final int CONDITION = 2074402;
	static final int CODE_N313257549 = -313257549;
	static final int CODE_N1527663527 = -1527663527;
	static final int CODE_1761024716 = 1761024716;
	static final int CODE_1897941576 = 1897941576;
	static final int FILTER = 2073804664;
	static final int FILTER_BY_KEY = 422493438;
	static final int FILTER_BY_KEY_COND = -110095933;
	static final int FINISH_EXPR = -764981727;
	static final int FIRST_ELEMENT_EXPR = 742875847;
	static final int CODE_N1991036311 = -1991036311;
	static final int CODE_40557894 = 40557894;
	/**
	 * Read into the component's existing binding set rather than a new one.
	 */
	static final int FMT = 69741;
	static final int CODE_1914131366 = 1914131366;
	static final int CODE_68796988 = 68796988;
	static final int CODE_N1229664608 = -1229664608;
	static final int CODE_97668066 = 97668066;
	static final int CODE_N928113730 = -928113730;
	static final int CODE_2157948 = 2157948;
	static final int CODE_455867988 = 455867988;
	static final int CODE_N158426395 = -158426395;
	static final int CODE_897198173 = 897198173;
	static final int INIT_EXPR = -1736919100;
	static final int CODE_1010367314 = 1010367314;
	static final int CODE_N1717523822 = -1717523822;
	static final int CODE_N2056392918 = -2056392918;
	/**
	 * Parsed as rules against the context type the iterator has at the moment the attribute is
	 * read.
	 */
	static final int ELEMENTS = 78336215;
	static final int CODE_72636017 = 72636017;
	/**
	 * Read as a type list, while MATCHING_TARGET_ALT reads one type by name; both set the same
	 * field, so whichever comes later in the input wins.
	 */
	static final int MATCHING_TARGET = 127005745;
	static final int MATCHING_TARGET_ALT = -357789118;
	static final int CODE_2388619 = 2388619;
	static final int CODE_N245377239 = -245377239;
	static final int NEXT_ELEMENT_EXPR = 1284879172;
	static final int CODE_N1185587601 = -1185587601;
	static final int OUTPUT_CHECKER_EXPR = -227915043;
	static final int CODE_1074320389 = 1074320389;
	static final int CODE_N922479578 = -922479578;
	static final int CODE_N1866891320 = -1866891320;
	static final int CODE_1358113720 = 1358113720;
	static final int CODE_75898989 = 75898989;
	static final int CODE_N395116274 = -395116274;
	static final int CODE_N1694194457 = -1694194457;
	static final int CODE_110505215 = 110505215;
	static final int CODE_N869305548 = -869305548;
	static final int CODE_N2109445210 = -2109445210;
	static final int CODE_N1292736459 = -1292736459;
	static final int CODE_N73107600 = -73107600;
	static final int CODE_1227288539 = 1227288539;
	static final int CODE_1380052217 = 1380052217;
	static final int CODE_N342592494 = -342592494;
	static final int CODE_1782705783 = 1782705783;
	static final int CODE_2098114860 = 2098114860;
	static final int CODE_617051303 = 617051303;
	static final int SCOPE = 78726708;
	static final int SORTING = -1306599068;
	/**
	 * Shares a case with SORTING_KEY_REF; both read a match group against whatever target is set
	 * at that point.
	 */
	static final int SORTING_KEY_REF_ALT = -613162780;
	static final int SORTING_KEY_REF = -1828176913;
	static final int CODE_N1828337680 = -1828337680;
	static final int CODE_N318399939 = -318399939;
	static final int CODE_N1852660328 = -1852660328;
	static final int CODE_N1590507548 = -1590507548;
	static final int CODE_2097440665 = 2097440665;
	static final int CODE_N1180263158 = -1180263158;
	static final int CODE_1566532618 = 1566532618;
	static final int CODE_N134231160 = -134231160;
	static final int CODE_N1838656823 = -1838656823;
	static final int CODE_1310955603 = 1310955603;
	static final int CODE_N1690780824 = -1690780824;
	static final int CODE_N1477362458 = -1477362458;
	static final int CODE_1105148184 = 1105148184;
	/**
	 * Pairs like MATCHING_TARGET: TARGET reads a type list, TARGET_ALT a type by name, and both
	 * set ElementIterator's target.
	 */
	static final int TARGET = 1971048989;
	static final int TARGET_ALT = 972976598;
	static final int CODE_1234238741 = 1234238741;
	static final int CODE_567052591 = 567052591;
	static final int CODE_N1329617375 = -1329617375;
	static final int CODE_N1329184801 = -1329184801;
	static final int CODE_2571565 = 2571565;
	static final int CODE_N1259150436 = -1259150436;
	static final int CODE_978288849 = 978288849;
	static final int CODE_814630129 = 814630129;
	/**
	 * Same value as CODE_N158426395, so the two cannot both be case labels in one switch.
	 */
	static final int CODE_N158426395_ALT = -158426395;
	static final int CODE_84867 = 84867;
}

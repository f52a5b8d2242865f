/*
 * Constant ids for text styles on HTML tags: small style numbers, larger tag style ids, and one
 * ParamOption per tag id that pairs it with a setting key and two numbers.
 */
package com.syrenix.element;

public interface HtmlTagStyles {
    int STYLE_NONE = 0;
    int STYLE_CODE = 1;
    int STYLE_PRE = 2;
    int STYLE_H1 = 3;
    int STYLE_H2 = 4;
    int STYLE_H3 = 5;
    int STYLE_H4 = 6;
    int STYLE_H5 = 7;
    int[] STYLE_IDS = new int[] {2, 3, 4, 5, 6, 7};
    int STYLE_CODE_ID = 536870912;
    int STYLE_CODE_TAG_ID = 537985025;
    int STYLE_PRE_TAG_ID = 538050561;
    int STYLE_H1_TAG_ID = 538116097;
    int STYLE_H2_TAG_ID = 538181633;
    int STYLE_H3_TAG_ID = 538247169;
    int STYLE_H4_TAG_ID = 538312705;
    int STYLE_H5_TAG_ID = 538378241;
    int STYLE_H6_TAG_ID = 538443777;
    /**
     * Each tag id is 65536 above the one before. This array and HTML_TAG_STYLES keep them in the
     * same order: code, pre, then h1 to h6.
     */
    int[] HTML_TAG_STYLE_IDS = new int[] {537985025, 538050561, 538116097, 538181633, 538247169, 538312705, 538378241, 538443777};
    ParamOption[] HTML_TAG_STYLES = new ParamOption[] {new ParamOption(537985025, "ehtml.tag.code.style", 100, 101), new ParamOption(538050561, "ehtml.tag.pre.style", 100, 101), new ParamOption(538116097, "ehtml.tag.h1.style", 100, 100), new ParamOption(538181633, "ehtml.tag.h2.style", 100, 100), new ParamOption(538247169, "ehtml.tag.h3.style", 100, 100), new ParamOption(538312705, "ehtml.tag.h4.style", 100, 100), new ParamOption(538378241, "ehtml.tag.h5.style", 100, 100), new ParamOption(538443777, "ehtml.tag.h6.style", 100, 100)};
}

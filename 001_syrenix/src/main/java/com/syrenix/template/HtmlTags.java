/*
 * Constants for built-in tag handling: plain type numbers, a heading subset of them, and eight
 * tag-style codes, each paired with an Operator definition.
 */
package com.syrenix.template;

/**
 * 내장 HTML 태그 식별자의 저장.
 */
public interface HtmlTags
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;

    /**
     * Six entries, TYPE_TWO through TYPE_SEVEN; TYPE_NONE and TYPE_ONE are not included.
     */
    public static final int[] HEADING_TYPES = new int[] {TYPE_TWO, TYPE_THREE, TYPE_FOUR,
        TYPE_FIVE, TYPE_SIX, TYPE_SEVEN};

    /**
     * HTML 코드 디스플레이 태그 스타일.
     */
    public static final int TAG_STYLE_GROUP = 0x20000000;
    /**
     * Every style code has the same top byte as TAG_STYLE_GROUP; for example 0x20110001 &
     * 0xff000000 is 0x20000000. The codes differ only in the second byte, 0x11 through 0x18.
     */
    public static final int CODE_TAG_STYLE = 0x20110001;
    public static final int PRE_TAG_STYLE = 0x20120001;
    public static final int H1_TAG_STYLE = 0x20130001;
    public static final int H2_TAG_STYLE = 0x20140001;
    public static final int H3_TAG_STYLE = 0x20150001;
    public static final int H4_TAG_STYLE = 0x20160001;
    public static final int H5_TAG_STYLE = 0x20170001;
    public static final int H6_TAG_STYLE = 0x20180001;

    /**
     * 태그 유형의 저장.
     */
    public static final int[] STYLE_TYPES = new int[] {CODE_TAG_STYLE, PRE_TAG_STYLE, H1_TAG_STYLE, H2_TAG_STYLE,
        H3_TAG_STYLE, H4_TAG_STYLE, H5_TAG_STYLE, H6_TAG_STYLE};

    /**
     * Entries follow the order of STYLE_TYPES, so index i in either array names the same style.
     * The code and pre entries pass 101 as the last argument, where the heading entries pass 100.
     */
    public static final Operator[] STYLE_DEFS = new Operator[] {
        new Operator(CODE_TAG_STYLE, "ehtml.tag.code.style", 100, 101), // 코드
        new Operator(PRE_TAG_STYLE, "ehtml.tag.pre.style", 100, 101), // Pre 서식
        new Operator(H1_TAG_STYLE, "ehtml.tag.h1.style", 100, 100), // H1
        new Operator(H2_TAG_STYLE, "ehtml.tag.h2.style", 100, 100), // H2
        new Operator(H3_TAG_STYLE, "ehtml.tag.h3.style", 100, 100), // H3
        new Operator(H4_TAG_STYLE, "ehtml.tag.h4.style", 100, 100), // H4
        new Operator(H5_TAG_STYLE, "ehtml.tag.h5.style", 100, 100), // H5
        new Operator(H6_TAG_STYLE, "ehtml.tag.h6.style", 100, 100), // H6
    };
}

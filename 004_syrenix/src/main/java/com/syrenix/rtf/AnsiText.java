/*
 * Measures text for the picture writer after wrapping it, but leaves any span enclosed by a pair
 * of ESC characters unwrapped; the constructor also turns on useAltBuffer.
 */
package com.syrenix.rtf;

final class AnsiText extends PictureWriter
{
    AnsiText(RtfGenerator owner)
    {
        super(owner);
        useAltBuffer = true;
    }

    public int measureString(String s, int maxWidth)
    {
        // Without any ESC, the whole string is wrapped in one call.
        int p = s.indexOf('\033');
        if (p < 0)
            return super.measureString(wrapText(s), maxWidth);

        // text between a pair of ESC characters is passed through unwrapped
        StringBuffer sb = new StringBuffer();
        int p0 = 0;
        do
        {
            sb.append(wrapText(s.substring(p0, p)));
            sb.append('\033');

            p0 = p+1;
            // An unpaired ESC ends the loop here, so everything after it is wrapped by the final
            // append.
            if ((p = s.indexOf('\033', p0)) < 0)
                break;

            // p now points past the closing ESC, so the raw span includes it: "ab<ESC>x<ESC>cd"
            // yields wrap("ab"), ESC, "x<ESC>", wrap("cd").
            p++;
            sb.append(s.substring(p0, p));

            p0 = p;
            p = s.indexOf('\033', p0);
        }
        while (p >= 0);

        sb.append(wrapText(s.substring(p0)));

        return super.measureString(sb.toString(), maxWidth);
    }
}

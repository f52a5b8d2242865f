/*
 * Writes pictures into the current RTF paragraph and also forwards text runs, line breaks and
 * hyperlink group starts and ends to that paragraph. attach must run first, because it takes the
 * writer and paragraph state from the metrics object. computeResult either embeds the image data
 * or writes an INCLUDEPICTURE field naming the file; when neither produces RTF, it embeds a
 * bundled placeholder image and can add a bracketed superscript label. Embedding subtracts padding
 * and border widths from the node's space, scales the image, and writes a \pict group with a type
 * keyword and the image bytes. With the Word tuning option on, positioned pictures are wrapped in
 * a shape group.
 */
package com.syrenix.rtf;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.MathUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.QueryContext;
import com.syrenix.render.Target;
import com.syrenix.render.FileSource;
import com.syrenix.render.FileAttachment;
import com.syrenix.render.ImageInfo;
import com.syrenix.element.DocProperties;
import com.syrenix.element.Size;

import java.io.File;
import java.io.InputStream;

/**
 * Renders picture elements in an RTF file.
 */
public class PictureWriter extends AbstractElementGenerator {
    /** Reference to rendering options */
    private RtfGenerator options;

    /** Reference to target contents writer */
    private RtfWriter writer;

    /** Reference to paragraph state */
    private ParagraphContext state;

    /**
     * Initializes a new context.
     *
     * @param settings an object that holds rendering options
     */
    public PictureWriter(RtfGenerator settings) {
        super(settings);
        // Stored with its RtfGenerator type so the rendering flags can be read directly.
        options = settings;
    }

    /**
     * Prepares the receiver for rendering.
     *
     * @param source the query being processed
     * @param info the node to render upon
     */
    protected final void attach(QueryContext source, LayoutNode info) {
        super.attach(source, info);
        // The paragraph state is taken once here, so a later change to writer.state is not seen
        // until the next attach.
        writer = (RtfWriter)metrics;
        state = writer.state;
}

    public int measureString(String text, int maxWidth) {
        // Empty text writes nothing and returns 0; otherwise the parent's pending output is
        // flushed first so the text lands in the current paragraph.
        if (text.length() == 0)
            return 0;

        ((ParagraphWriter)parent).flushPending();
        state.currentBlock.appendText(this, text, maxWidth);
        return 1;
    }

    public final int measureAllAbstract() {
        ((ParagraphWriter)parent).flushPending();
        state.currentBlock.appendLineBreak(this);
        return 1;
    }

    public final void layoutRuns(Target[] runs, boolean needsLinebreak) {
        // Hyperlink groups are written only outside headers and footers, with hyperlinks enabled,
        // and when either bookmarks are on or the first run's kind is non-zero; layoutRunsFlat
        // tests the same condition so each start has its matching end.
        if ((!writer.inHeaderFooter) && options.hyperlinks && (options.bookmarks || runs[0].getKind() != 0)) {
            ((ParagraphWriter)parent).flushPending();
            state.currentBlock.enterGroup(this, runs);
        }
    }

    public final void layoutRunsFlat(Target[] runs) {
        if ((!writer.inHeaderFooter) && options.hyperlinks && (options.bookmarks || runs[0].getKind() != 0)) {
            ((ParagraphWriter)parent).flushPending();
            state.currentBlock.exitGroup(runs);
        }
    }

    /**
     * Computes the space available for the image of this node.
     *
     * @return  the available width and height
     */
    private Size computeImageSize() {
        // Available width is the node width minus both offsets, three parent values and one border
        // width for each of two border groups; height subtracts two parent values and two border
        // widths, with no offsets.
        float extraWidth = super.getWidth() - state.xOffset - state.yOffset - (parent.getFloatAt(70254593)
            + BorderBuilder.measureBorderWidth(69206272, parent) + parent.getFloatAt(71303169)
            + parent.getFloatAt(70254594) + BorderBuilder.measureBorderWidth(69206528, parent)
            + parent.getFloatAt(71303170));

        // Negative results clamp to 0, so oversized decoration leaves no space rather than
        // negative space.
        if (extraWidth < 0)
            extraWidth = 0;

        float extraHeight = super.getHeight() - (BorderBuilder.measureBorderWidth(69206784, parent)
            + parent.getFloatAt(71303171) + BorderBuilder.measureBorderWidth(69207040, parent)
            + parent.getFloatAt(71303172));

        if (extraHeight < 0)
            extraHeight = 0;

        return new Size(extraWidth, extraHeight);
    }

    /**
     * Converts specified source image to an inline picture.
     *
     * @param source the source of image data
     * @param extra  the space available for the image
     * @return  RTF encoded contents for the image
     */
    private String buildPictureRtf(FileSource source, Size extra) throws GeneratorException {
        StringBuffer out = new StringBuffer();
        float factor = 0f;
        InputStream sourcesStream = source.getStream();

        if (sourcesStream != null) {
            Size size = null;

            // Format 2 sizes come from 3/5 of the source dimensions, treated as points; for
            // example, a width of 500 gives 300 points before fromPoints. Other formats use
            // toDimension.
            if (source.format == 2) {
                size = new Size(layoutSettings.fromPoints(3f * source.width / 5f),
                    layoutSettings.fromPoints(3f * source.height / 5f));
            }
            else {
                size = source.toDimension();
            }

            // Nothing is written unless the size is positive or the source state is 1; the stream
            // is still closed below.
            if (size.isPositive() || source.state == 1) {
                ///////////////////////////////////////////////////////////////
                // Subtract the image borders from the available space.
                ///////////////////////////////////////////////////////////////
                BorderBuilder[] borders = writer.prepareBorders(null, DocProperties.imageBorderGroupIds, this);
                // Sides 0 and 1 of the image borders come off the width, and sides 2 and 3 come
                // off the height.
                extra.width -= borders[0].getWidth() + borders[1].getWidth();
                extra.height -= borders[2].getWidth() + borders[3].getWidth();

                Size scaled = deriveStyle(size, extra);
                // The scaled width becomes source.scale; it stays 0 when no stream is available or
                // the size check fails.
                factor = scaled.width;
                boolean useShape = false;

                if (options.tuneForMSWord) {
                    int xpos = getIntAt(184549377);

                    // Only these two position values get a shape; 4 writes posh 1 and 5 writes
                    // posh 3, and the shape spans from the first border width to that width plus
                    // the scaled size.
                    if (xpos == 4 || xpos == 5) {
                        out.append("{\\shp{\\*\\shpinst");
                        int width = borders[0].getWidth();
                        out.append("\\shpleft").append(String.valueOf(width));
                        out.append("\\shpright").append(String.valueOf(width + (int)scaled.width));
                        width = borders[2].getWidth();
                        out.append("\\shptop").append(String.valueOf(width));
                        out.append("\\shpbottom").append(String.valueOf(width + (int)scaled.height));
                        out.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
                        out.append("\\shpfhdr0\\shpwr4\\shpwrk0\\shpfblwtxt0\\shpz0");
                        out.append("{\\sp{\\sn posh}{\\sv ").append(xpos == 4 ? '1' : '3').append("}}{\\sp{\\sn posrelh}{\\sv 2}}");
                        out.append("{\\sp{\\sn posv}{\\sv 1}}{\\sp{\\sn posrelv}{\\sv 3}}");
                        out.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
                        // Four groups stay open here, so the \pict group becomes the pib value,
                        // and the four closing braces after the data close them again.
                        out.append("{\\sp{\\sn shapeType}{\\sv 75}}{\\sp{\\sn pib}{\\sv ");
                        useShape = true;
                    }
                }

                out.append("{\\pict");

                // Each side that has a border is written inside \pict, prefixed by that side's
                // code.
                for (int i = 0; i < borders.length; i++) {
                    BorderBuilder bb = borders[i];

                    if (!bb.isNone())
                        out.append(bb.wrapBorder(RtfConstants.BORDER_SIDES[i]));
                }

                int len = 0;

                try {
                    switch (source.format) {
                        case 1: {
                            int headerSize = 0;

                            // Format 1 writes scaling only in state 2, and then skips the first 22
                            // bytes of the stream.
                            if (source.state == 2) {
                                appendPictureScale(out, size, scaled);
                                headerSize = 22;
                            }

                            out.append("\\wmetafile8 ");
                            len = FileUtils.appendStreamRange(out,
                                sourcesStream, headerSize, -1);
                            break;
                        }
                        case 2: {
                            appendPictureScale(out, size, scaled);
                            out.append("\\emfblip ");
                            len = FileUtils.appendStreamRange(out, sourcesStream, 0, -1);
                            break;
                        }
                        case 3: {
                            appendPictureScale(out, size, scaled);
                            out.append("\\jpegblip ");
                            len = FileUtils.appendStreamRange(out, sourcesStream, 0, -1);
                            break;
                        }
                        // Formats 4 and 5 are both written as PNG data.
                        case 4:
                        case 5: {
                            appendPictureScale(out, size, scaled);
                            out.append("\\pngblip ");
                            len = FileUtils.appendStreamRange(out, sourcesStream, 0, -1);
                            break;
                        }
                        // Any other format appends no data, so len stays 0 and the output is
                        // cleared below.
                        default: {
                            ;
                        }
                    }

                    out.append('}');
                }
                catch (Exception exp) {
                    len = 0;
                }
                if (len > 0) {
                    // Close the shape group.
                    if (useShape)
                        out.append("}}}}");
                }
                else {
                    // This also discards an open shape prefix, so a failed picture leaves no
                    // unbalanced braces.
                    out.setLength(0);
                }
            }

            source.closeStream();

            // The temporary file is deleted only for image type 4.
            if (layoutContext.getImageType() == 4)
                source.deleteTempFile();
        }

        source.scale = factor;
        return out.toString();
    }

    /**
     * Adds picture scale to the output.
     *
     * @param out the output buffer
     * @param src the original size of the image
     * @param dest the size the image is scaled to
     */
    private void appendPictureScale(StringBuffer out, Size src, Size dest) {
        // Source twips become hundredths of a millimetre; for example, 1440 twips gives 25.4 mm,
        // written as 2540.
        float width = LengthUnit.twipsToMillimeters((int)src.width) * 100f;
        float height = LengthUnit.twipsToMillimeters((int)src.height) * 100f;
        out.append("\\picw").append(String.valueOf(ArrayUtil.round(width)));
        out.append("\\pich").append(String.valueOf(ArrayUtil.round(height)));

        // Compute scale factor
        float factor = dest.width / src.width * 100f;

        // Halve the scale until the larger side, in inches, is no more than 22.75.
        float scale = Math.max(src.width, src.height) / 1440f;
        // hScale doubles until the larger side fits: 40000 twips is about 27.8 inches, so hScale
        // becomes 2 and the quotient is about 13.9.
        int hScale = 1;

        while ((scale / hScale) > 22.75) {
            hScale <<= 1;
        }

        // The width ratio is used for both axes, so the aspect ratio is kept; a source width of
        // 1440 scaled to 720 gives 50, times hScale.
        float hscalex100 = MathUtils.clampValue((factor * hScale));
        out.append("\\picscalex").append(String.valueOf((int)hscalex100));
        out.append("\\picscaley").append(String.valueOf((int)hscalex100));

        if (hScale > 1) {
            // When the scale was multiplied, the goal is the destination size divided by the
            // written percentage, so scale times goal still yields the destination size.
            appendPictureGoal(out, dest.width / hscalex100 * 100f, dest.height / hscalex100 * 100f);
        }
        else {
            appendPictureGoal(out, src.width, src.height);
        }
    }

    /**
     * Add picture goal width/height.
     *
     * @param out the output buffer
     * @param width the goal width
     * @param height the goal height
     */
    private void appendPictureGoal(StringBuffer out, float width, float height) {
        // Both goals are clamped by MathUtils.clampValue and truncated to whole twips.
        out.append("\\picwgoal").append(String.valueOf((int)MathUtils.clampValue(width)));
        out.append("\\pichgoal").append(String.valueOf((int)MathUtils.clampValue(height)));
    }

    public final int computeResult() throws GeneratorException {
        // An empty frame produces no output and reports 0.
        if (frame.isEmpty())
            return 0;
        ///////////////////////////////////////////////////////////////////////
        // Determine picture data type
        ///////////////////////////////////////////////////////////////////////
        String pict;
        ImageInfo info;
        float scale;

        // Embedding mode writes the image bytes into the RTF; otherwise the picture is linked by
        // path.
        if (options.storeGraphics) {
            Size extra = computeImageSize();
            // The available space is handed to resolveReference only when rotation is allowed and the
            // flag is set; otherwise it gets null.
            boolean autoScale = options.allowRotation &&
                getBooleanAt(187695105);
            FileSource data = layoutContext.resolveReference(frame, autoScale ? extra : null);
            pict = buildPictureRtf(data, extra);
            info = data;
            scale = info.scale;
        }
        else {
            FileAttachment data = layoutContext.resolveElement(frame, computeImageSize());

            // Include by reference
            if (data.path != null) {
                // The path is made relative to the writer's output and uses forward slashes; the
                // \d switch asks the reader not to store the picture's data, and the result group
                // stays empty.
                pict = StringUtils.format("{\\field{\\*\\fldinst INCLUDEPICTURE "
                    + "\"%1%\" \\\\d}{\\fldrslt}}", writer.toRelativePath(data.path)
                        .replace(File.separatorChar, '/'));
            }
            else
                pict = StringUtils.EMPTY;
            info = data;
            scale = 0f;
        }
        // Reached when embedding failed or no path was resolved; the placeholder is embedded at
        // the space computed for this node.
        if (pict.length() == 0) {
            // Image is not available.
            FileSource file = writer.getImageByName("/com/syrenix/icons/no-image.png", null);
            pict = buildPictureRtf(file, computeImageSize());
            scale = file.scale;
            StringBuffer out = new StringBuffer();
            String msg = layoutContext.getLabel(frame);

            if (msg != null)
                out.append(msg);

            // The failed name is added only when showFailedPaths is on; a label "Logo" with name
            // "a.png" gives "Logo: a.png".
            if (info.name != null && options.showFailedPaths) {
                if (out.length() > 0)
                    out.append(": ");
                out.append(info.name);
            }
            if (out.length() > 0) {
                StringBuffer combo = new StringBuffer();
                combo.append("{\\plain\\fs24");

                if (pict.length() > 0) {
                    combo.append(pict);
                    combo.append(' ');
                }

                // The text is escaped and shown as "[Logo: a.png]" in superscript after the
                // placeholder, and scale becomes 0 for this combined content.
                combo.append("\\super [").append(RtfGenerator.escapeRtf(out.toString())).append("]}");
                pict = combo.toString();
                scale = 0f;
            }
        }
        ((ParagraphWriter)parent).flushPending();
        // The parent's pending output is flushed first, so the picture is added to the paragraph
        // that is current after that flush, with its scale truncated to int.
        RtfParagraph para = state.currentBlock;
        para.applyAttributes(this, false);
        para.appendWrapped(pict, (int)scale);
        return 1;
    }
}

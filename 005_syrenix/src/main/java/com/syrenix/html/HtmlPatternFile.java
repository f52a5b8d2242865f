package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Model of status of parsing HTML or CSS pattern file.
 */
class HtmlPatternFile {
    ///////////////////////////////// public constants ////////////////////////

    static final int KIND_HTML = 0;
    /**
     * The kind values index kindNames, so the two must keep the same order.
     */
    static final int KIND_CSS  = 1;

    // kind of pattern file
    private static final String[] kindNames = {
        "HTML",
        "CSS"
    };

    /////////////////////////////// instance variables ////////////////////////

    // kind of file
    private int kind;

    // comment markers depending on file kind( "/*"/"*\/" or "<!--"/"-->" )
    private String commentOpen;
    private String commentClose;

    // comment line markers (they serve as delimiters of intermediate sections)
    private String[] markers;

    // section indices
    static final int SECTION_HEAD = 0; // head of existing HTML output
    /**
     * HEAD holds the text before the first marker, BODY the text between the markers, and FOOT the
     * text after the last one. For CSS, index 1 is never filled because its second marker is null.
     */
    static final int SECTION_BODY = 1; // body of existing HTML output
    static final int SECTION_FOOT = 2; // tail of existing HTML output

    // pattern sections
    private String[] sections;

    // current file object
    private File file;

    // name of syreNix document root macro variable
    private static final String DOC_ROOT_KEY = "syrenix-doc-root";

    /////////////////////////////// constructors //////////////////////////////

    /**
     * Construct pattern file object for given file kind (HTML or CSS).
     */
    HtmlPatternFile(final int kind_) {
        super();

        // record kind of file
        this.kind = kind_;

        // initialize structures with the proper defaults
        switch (kind_) {
        case KIND_HTML:
            this.commentOpen = "<!--";
            this.commentClose = "-->";
            this.markers = new String[] {
                "<!-- syrenix-html-head -->",
                "<!-- syrenix-html-body -->"
            };
            break;

        case KIND_CSS:
            this.commentOpen = "/*";
            this.commentClose = "*/";
            this.markers = new String[] {
                "/* syrenix-styles */",
                null
            };
            break;
        } // switch
        // Any kind other than KIND_HTML or KIND_CSS leaves markers null and throws here. There is
        // one more section than there are markers.
        this.sections = new String[this.markers.length + 1];
    } // constructor

    ////////////////////////////// public methods /////////////////////////////

    void clear() {
        // set blank pattern sections
        for (int i = this.sections.length; --i >= 0;) {
            // After clear, every section and the file are null, so getSection and getFileName
            // return null.
            this.sections[i] = null;
        } // for
        this.file = null;
    } // clear

    /**
     * Read external pattern from a file and divide it into sections.
     * @param patternFilePath_ path name of HTML or CSS pattern file.
     * @throws GeneratorException on pattern contents inconsistency.
     * @throws IOException when cannot read pattern file.
     */
    void load(final String patternFilePath_)
        throws GeneratorException,IOException {
        // The file is recorded before reading so fail can name it in its message. The stream is
        // closed in finally, and a failure while closing is ignored.
        this.file = new File(patternFilePath_);
        String patternFile;

        // read pattern file
        InputStream in = null;
        try {
            in = new FileInputStream(this.file);
            patternFile =
                FileUtils.readText(in);
        } finally {
            if (in != null) {
                // noinspection EmptyCatchBlock
                try { in.close(); } catch (IOException ignore) {}
            } // if
        } // try

        // find comments and divide the text into sections
        int endOfHead = 0;
        int i;
        // Each marker is searched from the start of the text. In HTML files every marker is
        // required. In CSS files a missing marker ends the loop, which leaves the whole text in
        // section 0.
        for (i = 0; i < this.markers.length; ++i) {
            final String marker = this.markers[i];
            if (marker == null) {
                continue;
            } // if

            // get next comment with the specified marker
            final int[] comment = this.findMarker(patternFile, marker);
            if (comment == null) {
                // no such comment found
                if (this.kind == KIND_HTML) {
                    // fail always throws, so comment is never dereferenced while null.
                    this.fail(StringUtils.format("Comment '%1%' not found !", marker));
                } else {
                    break;
                } // if
            } // if

            // get comment start index and previous comment end index
            final int commentStart = comment[0];
            final int prevCommentEnd = endOfHead;

            // check for correct order of comments
            if (prevCommentEnd > commentStart) {
                // At i = 0 the previous end is 0, so this check fires only from the second marker
                // on, and markers[i - 1] is never out of range. For example, a body marker found
                // before the end of the head marker fails here.
                this.fail(StringUtils.format(
                    "Wrong positions of '%1%' and '%2%' comments !",
                    this.markers[i - 1], marker));
            } // if

            // extract section to section array
            this.sections[i] = patternFile.substring(prevCommentEnd, commentStart);

            // switch to next comment
            endOfHead = comment[1];
        } // for

        // extract remaining section to section array
        this.sections[i] = patternFile.substring(endOfHead);
    } // load

    /**
     * Find comment in text body.
     * @param body_ text to search in.
     * @param marker_ comment marker.
     * @return integer array: comment start index in array position 0,
     *  comment end (index of closing tag tail plus 1) in array position 1;
     *  null if comment is not found.
     * @throws GeneratorException on pattern contents inconsistency.
     */
    private int[] findMarker(final String body_, final String marker_)
        throws GeneratorException {
        // Comments are scanned left to right without nesting: each open marker pairs with the next
        // close marker, and the search resumes after that close. An unterminated comment ends the
        // search with null. Normalized forms are compared ignoring case, so "<!--
        // SYRENIX-HTML-HEAD -->" matches the head marker. The first matching comment wins.
        int startOfSearch = 0; // index to start search after previous comment
        int commentStart;
        int commentEnd;
        int endOfComment = 0;

        // find next comment
        while ((commentStart = body_.indexOf(this.commentOpen, startOfSearch)) >= 0 &&
            (commentEnd = body_.indexOf(this.commentClose,
            commentStart + this.commentOpen.length())) >= 0) {
            // get end of comment
            endOfComment = commentEnd + this.commentClose.length();

            // extract comment contents
            final String comment = body_.substring(commentStart, endOfComment);

            // compare normalized forms with wanted comment ignoring case
            if (StringUtils.removeWhitespace(marker_).equalsIgnoreCase(
                StringUtils.removeWhitespace(comment))) {
                // Position 1 is one past the end of the close marker.
                return new int[] {commentStart, endOfComment};
            } // if

            // search again after current comment
            startOfSearch = endOfComment;
        } // while

        // nothing found
        return null;
    } // findMarker

    /**
     * Throw error message for invalid pattern file.
     * @param message_ part of the message.
     * @throws GeneratorException in any case.
     */
    private void fail(final String message_) throws GeneratorException {
        // this.file must be set; load sets it before any call to fail.
        final String message = StringUtils.format("Invalid %1% pattern file:\n%2%\n%3%",
            HtmlPatternFile.kindNames[this.kind], this.file.toString(), message_);
        throw new GeneratorException(message);
    } // fail

    /**
     * Returns null before load or after clear. The index ranges from 0 to 2.
     */
    String getSection(final int index_) {
        return this.sections[index_];
    } // getSection

    /**
     * Get current file name.
     * @return file name for current file, or null if no file is loaded.
     */
    String getFileName() {
        return (this.file != null)? this.file.getName(): null;
    } // getFileName

    /**
     * Replace ${syrenix-doc-root} macro variable by syreNix document root
     * path.
     * @param section_ pattern section containing the variable to replace.
     * @param info_ current HTML rendering context information.
     * @return processed section.
     */
    String expandDocRoot(final String section_, final HtmlRenderer info_) {
        // Only ${syrenix-doc-root} is replaced, and spaces inside the braces are ignored. Any
        // other ${...} is copied unchanged, braces included. A "${" with no later "}" stops
        // expansion, and the rest is copied as is. For example, "${ syrenix-doc-root }/a.css" with
        // doc root docs\out on a platform using '\' gives "docs/out/a.css".
        int varPos;
        if ((varPos = section_.indexOf("${")) >= 0) {
            final StringBuffer result = new StringBuffer();
            int copyStart = 0;

            do {
                final int varEndPos = section_.indexOf('}', varPos);
                if (varEndPos < 0) {
                    break; // incomplete variable expansion construct
                } // if

                // tranfser original section piece
                result.append(section_.substring(copyStart, varPos));

                // try to match our variable name
                if (section_.substring(varPos + 2, varEndPos).trim().equals(
                    DOC_ROOT_KEY)) {
                    String docRoot = info_.getDocRoot();

                    // replace path separator char if necessary
                    if (File.separatorChar != '/') {
                        // Separators become '/' so the root forms a URL-style path. On platforms
                        // that already use '/', the root is used unchanged.
                        docRoot = docRoot.replace(File.separatorChar, '/');
                    } // if

                    // make replacement
                    result.append(docRoot);
                } else {
                    // leave variable as is
                    result.append(section_.substring(varPos, varEndPos + 1));
                } // if

                // continue search
                copyStart = varPos = varEndPos + 1;
                // The search resumes after the '}' in the original text, so replacement text is
                // never rescanned.
                if ((varPos = section_.indexOf("${", varPos)) < 0) {
                    break;
                } // if
            } while (true);

            // tranfser leftover original section piece
            result.append(section_.substring(copyStart));
            return result.toString();
        } // if

        // Without any "${", the same string is returned.
        return section_;
    } // expandDocRoot

} // HtmlPatternFile

/*
 * end of file
 */

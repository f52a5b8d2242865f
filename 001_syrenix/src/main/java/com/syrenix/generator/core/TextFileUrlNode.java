/*
 * Inserts the text of a file named by a URL expression. init compiles the expression through a
 * ChoiceHandler. getContent evaluates it and reads the file through readTextContent, then returns
 * either the filtered text or an error message. openUrlStream parses the string as a URL, or as a
 * file path when URL parsing fails, and requires a regular file on disk. readTextContent removes
 * identifier-ignorable characters and rejects content in which they are too frequent. The three
 * match methods return fixed results.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.FileUrlItem;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

public final class TextFileUrlNode extends FileUrlItem
implements RendererHolder, ElementEvaluator {

    private KitGenerator generator;
    /**
     * Serves as this node's renderer and compiles the URL expression.
     */
    private ChoiceHandler iterator;
    private FlexQuery urlExpression = null;
    private String urlString;
    private String fileName;
    private boolean evaluating = false;
    private StringBuffer textBuffer = null;
    private boolean notTextFile = false;
    /**
     * The result of the last read, which getContent uses to choose text or error message.
     */
    public boolean downloadOk = true;
    /**
     * Put before every line after the first, in addition to the separator println adds; empty by
     * default.
     */
    protected String lineSeparator = StringUtils.EMPTY;

    public TextFileUrlNode(KitGenerator generator) {
        this.generator = generator;
        iterator = new ChoiceHandler(generator, this);
    }

    public QueryElement getRenderer() {
        return iterator;
    }

    public void init() throws SyreNixException {
        // When isEnabledFlag() returns true, nothing is initialised and urlExpression stays null.
        if (isEnabledFlag())
            return;
        super.init();
        iterator.initialize();
        urlExpression = iterator.compileCaseExpression(getUrl(), "Invalid file URL expression");
    }

    //------

    protected InputStream openUrlStream() {
        URL fileUrl = null;
        try {
            // A string that does not parse as a URL is retried as a local file path.
            fileUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            try {
                fileUrl = new File(urlString).toURL();
            } catch (MalformedURLException e1) {
            }
        }
        String path = null;
        if (fileUrl != null)
            path = fileUrl.getFile();
        if (StringUtils.isBlank(path))
            return null;
        File file = new File(path.replace('/', File.separatorChar));
        // The URL's path part must name an existing regular file on local disk, whatever the URL
        // scheme.
        if (!file.isFile())
            return null;
        // Remembered so downloadToFile can derive a unique output name from it.
        fileName = file.getName();
        InputStream in = null;
        try {
            in = fileUrl.openStream();
        } catch (IOException e1) {
        }
        return in;
    }

    //------

    protected String downloadToFile() {
        String downloadFile = null;
        InputStream in = openUrlStream();
        if (in != null) {
            // A unique name in the output target is built from the source file name. The copy
            // result decides success, and the stream is closed either way.
            String fullPath = generator.outputTarget.createUniqueName(fileName, null);
            boolean ok = FileUtil.copyStreamToFile(in, new File(fullPath), true);
            if (ok)
                downloadFile = fullPath;
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return downloadFile;
    }

    protected boolean readTextContent() {
        notTextFile = false;
        InputStream in = openUrlStream();
        if (in == null)
            return false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringWriter s = new StringWriter();
		PrintWriter out = new PrintWriter(s);
		String line;
		// numChars counts every character across all lines, and numCommands counts the ignorable
		// ones. For example, after 60 characters with 12 ignorable, 12 >= 60/5 rejects the file.
		// The test runs only when an ignorable character is met.
		int numChars = 0, numCommands = 0;
		try {
			int i = 0;
			while ((line = reader.readLine()) != null) {
				String filtered = StringUtils.EMPTY;
				for (int j = 0; j<line.length(); j++) {
					char c = line.charAt(j);
					numChars++;
					if (Character.isIdentifierIgnorable(c)) {
						numCommands++;
						if (numChars > 50 && numCommands >= numChars/5) {
                            textBuffer = null;
                            notTextFile = true;
							reader.close();
							return false;
						}
					} else {
						filtered += c;
					}
				}
				// println ends each line with the platform line separator.
				out.println((i>0 ? lineSeparator : StringUtils.EMPTY) + filtered);
				i++;
			}
			reader.close();
		} catch (IOException e) {
            try {
                reader.close();
            } catch (IOException e1) {
            }
            textBuffer = null;
            return false;
        }
        out.close();
        // Holds the filtered text until getTextContent takes it.
        textBuffer = s.getBuffer();
        return true;
    }

    //------

    public void downloadContent(GeneratorContextImpl context) throws GeneratorException {
        if (evaluating)
            return;
        try {
            urlString = context.evaluateToString(urlExpression);
        } catch (FlexQueryException e) {
            throw ImageUtils.wrapGeneratorException(e, this, "At File URL Expression");
        }
        // downloadOk takes the result of readTextContent.
        downloadOk = 1 != 0 ? readTextContent() : false;
    }

    protected String getUrlString() {
        return urlString;
    }

    protected String getTextContent(GeneratorContextImpl context) throws GeneratorException {
        String text = textBuffer.toString();
        // Cleared after reading, so each successful read yields its text once.
        textBuffer = null;
        return text;
    }

    protected String getErrorMessage(GeneratorContextImpl context) throws GeneratorException {
        String message;
        // Separates content rejected as non-text from a URL that could not be opened or read.
        if (notTextFile)
            message = getUrlString() + " - not a text file!";
        else
            message = "Cannot download any file from "+getUrlString()+"!";
        return message;
    }

    public String getContent(GeneratorContextImpl context) throws GeneratorException {
        downloadContent(context);
        String result = downloadOk ? getTextContent(context) : getErrorMessage(context);
        evaluating = false;
        return result;
    }

    public boolean matches(GeneratorContextImpl context) throws GeneratorException {
        return true;
    }

    public boolean matchesFlag(GeneratorContextImpl context, boolean tryFirst) throws GeneratorException {
        return true;
    }

    public int countMatches(GeneratorContextImpl context) throws GeneratorException {
        return 0;
    }

}

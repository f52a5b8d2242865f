/*
 * Inserts the text content of a file URL into the output while documents are being generated.
 * resolve must run first, because it compiles the URL expression into urlQuery. evaluate then
 * calls loadText, which evaluates that query into url and reads the content through openUrlStream
 * into textBuffer. evaluate returns that text, or an error message when reading failed or the
 * content looks binary. downloadToFile copies the same stream into the output location instead.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FileLinkElement;
import com.syrenix.ui.FileUtils;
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

/**
 * The TextFileUrl Element downloads a textual URL content
 * at the running generation time.
 */
public final class TextFileUrlElement extends FileLinkElement implements Sectioned, Selector {
	private FlexQuery urlQuery = null;
	private AbstractGenerator context;
	private String url;
	private String fileName;
	private ConditionFilter urlEvaluator;
	/**
	 * This guards loadText against running while it is set. evaluate resets it to false after each
	 * call.
	 */
	private boolean evaluating = false;
	/**
	 * This holds the text read by the last successful readTextContent. It is cleared once it is
	 * read, or when reading fails.
	 */
	private StringBuffer textBuffer = null;
	/**
	 * This is set when the last read stopped because the content looked binary. It selects which
	 * error message is returned.
	 */
	private boolean notTextFile = false;

	/**
	 * This holds the result of the last readTextContent. evaluate uses it to choose between the
	 * content and the error message.
	 */
	public boolean downloaded = true;
	/** Line separator inserted between the lines of the imported text. Defaults to an empty string. */
	protected String lineSeparator = StringUtils.EMPTY;

	public TextFileUrlElement(AbstractGenerator context) {
		this.context = context;
		urlEvaluator = new ConditionFilter(context, this);
	}

	public ElementQueryBase getSection() {
		return urlEvaluator;
	}

	@Override
	public void resolve() throws SyreNixException {
		// When isVisible() returns true, resolve returns before anything is compiled, and urlQuery
		// stays null.
		if (isVisible()) {
			return;
		}
		super.resolve();
		urlEvaluator.prepare();
		urlQuery = urlEvaluator.compileGotoQuery(getFileUrl(), "Invalid file URL expression");
	}

	protected InputStream openUrlStream() {
		URL urlObj = null;
		try {
			// The URL is parsed first. If that fails, the string is treated as a local file path.
			urlObj = new URL(url);
		} catch (MalformedURLException ex) {
			try {
				File file = new File(url);
				urlObj = file.toURL();
			} catch (MalformedURLException ex2) {
			}
		}
		String path = null;
		if (urlObj != null) {
			// Only URLs whose file part names an existing regular file on the local file system
			// produce a stream. Any other case returns null, as does an I/O failure when opening
			// the stream.
			path = urlObj.getFile();
		}
		if (StringUtils.isBlank(path)) {
			return null;
		}
		File file = new File(path.replace('/', File.separatorChar));
		if (!file.isFile()) {
			return null;
		}
		// The file name is recorded here and reused by downloadToFile as the output name.
		fileName = file.getName();
		InputStream is = null;
		try {
			is = urlObj.openStream();
		} catch (IOException ex3) {
		}
		return is;
	}

	protected String downloadToFile() {
		String downloadFile = null;
		InputStream is = openUrlStream();
		if (is != null) {
			// The output file name is resolved through the generator's output target from the
			// recorded fileName. The result is null when no stream could be opened or the write
			// failed.
			String outfile = context.outputTarget.resolveFileName(fileName, (String) null);
			boolean success = FileUtils.writeStreamToFile(is, new File(outfile), true);
			if (success) {
				downloadFile = outfile;
			}
			try {
				is.close();
			} catch (IOException ex2) {
			}
		}
		return downloadFile;
	} // downloadToFile()

	protected boolean readTextContent() {
		notTextFile = false;
		InputStream is = openUrlStream();
		if (is == null) {
			return false;
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(is));
		StringWriter sw = new StringWriter();
		PrintWriter output = new PrintWriter(sw);
		int charLimit = 0;
		int spaceLimit = 0;
		try {
			int i = 0;
			// Character counts accumulate across all lines. Characters that
			// Character.isIdentifierIgnorable accepts are dropped from the content.
			for (String line; (line = input.readLine()) != null; ++i) {
				String content = StringUtils.EMPTY;
				for (int j = 0; j < line.length(); ++j) {
					char curr = line.charAt(j);
					++charLimit;
					if (Character.isIdentifierIgnorable(curr)) {
						++spaceLimit;
						// treat as binary once at least a fifth of more than 50 characters are ignorable
						if (charLimit > 50) {
							// Integer division is used in this check. For example, after 60
							// characters with 12 ignorable ones, 12 >= 60/5 holds, so the read
							// stops and the content is treated as binary.
							if (spaceLimit >= charLimit / 5) {
								textBuffer = null;
								notTextFile = true;
								input.close();
								return false;
							}
						}
					} else {
						content += curr;
					}
				}
				// println adds the platform line separator after each line. lineSeparator is also
				// placed before every line except the first, so its empty default changes nothing.
				output.println((i > 0 ? lineSeparator : StringUtils.EMPTY) + content); // no separator before the first line
			} // for (next line)
			input.close();
		} catch (IOException ex) {
			try {
				input.close();
			} catch (IOException ex1) {
			}
			textBuffer = null;
			return false;
		}
		output.close();
		textBuffer = sw.getBuffer();
		return true;
	} // readTextContent()

	public void loadText(QueryContext queryCtx) throws GeneratorException {
		if (evaluating) {
			return;
		}
		try {
			// The URL comes from the query compiled in resolve, so resolve must have run before
			// this.
			url = queryCtx.evaluateString(urlQuery);
		} catch (FlexQueryException ex) {
			throw FunctionRegistry.wrapException(ex, this, "at File URL Expression");
		}
		this.downloaded = (true ? readTextContent() : false);

	} // loadText()

	protected String getUrlText() {
		return this.url;
	}

	protected String getTextContent(QueryContext queryCtx) throws GeneratorException {
		// The buffer is consumed and cleared, so each call needs a fresh successful loadText
		// first.
		String content = textBuffer.toString();
		textBuffer = null;
		return content;
	}

	protected String getErrorMessage(QueryContext queryCtx) throws GeneratorException {
		String downloadMsg;
		if (notTextFile) {
			downloadMsg = getUrlText() + " - not a text file!";
		} else {
			downloadMsg = "Cannot download any file from " + getUrlText() + "!";
		}
		return downloadMsg;
	}

	public String evaluate(QueryContext queryCtx) throws GeneratorException {
		loadText(queryCtx);
		// On success the downloaded text is returned. Otherwise an error message naming the URL is
		// returned in place of the content.
		String downloadMsg = (downloaded ? getTextContent(queryCtx) : getErrorMessage(queryCtx));
		evaluating = false;
		return downloadMsg;
	}

	/**
	 * These methods are fixed stubs: matches and applyFlag always return true, and countMatches
	 * always returns 0.
	 */
	public boolean matches(QueryContext queryCtx) throws GeneratorException {
		return true;
	}

	public boolean applyFlag(QueryContext queryCtx, boolean block) throws GeneratorException {
		return true;
	}

	public int countMatches(QueryContext queryCtx) throws GeneratorException {
		return 0;
	}
} // class TextFileUrlElement

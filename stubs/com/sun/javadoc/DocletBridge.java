/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the doclet of the
 * new API (jdk.javadoc.doclet) that runs SyreNix's old-style doclet, com.syrenix.javadoc.Doclet,
 * under the JDK's javadoc tool:
 *
 *   javadoc -docletpath target/syrenix.jar:target/lib/* -doclet com.sun.javadoc.DocletBridge
 *           -template T -format HTML -d DIR ... sources
 *
 * The options it declares are those that the SyreNix doclet's optionLength knows, each with the
 * number of values optionLength gives. Names that end in ':' (such as -p: and -o:) are matched by
 * javadoc as prefixes, so they carry their value inline: -p:name=value. The options are handed to
 * validOptions in command-line order (with javadoc's own -sourcepath added, which the old tool
 * passed on too), then a RootDoc built from the DocletEnvironment is handed to start.
 */
package com.sun.javadoc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.tools.Diagnostic;
import javax.tools.JavaFileManager;
import javax.tools.StandardLocation;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

public class DocletBridge implements Doclet {

	/** The old-style doclet that this bridge runs (static optionLength, validOptions, start). */
	static final String DOCLET_CLASS = "com.syrenix.javadoc.Doclet";

	/**
	 * The option names the SyreNix doclet reads (its DocletOptions): the flags, the options with
	 * one value, -linkoffline with two, and the template-parameter and output-option prefixes.
	 * Only those for which optionLength gives a length are declared.
	 */
	static final String[] OPTION_NAMES = {
		"-launchviewer", "-quiet", "-nodialog",
		com.syrenix.ui.CommandLineOptions.syrenixConfigOption, "-license", "-errlog", "-config", "-template", "-format", "-d", "-f", "-link",
		"-linkoffline",
		"-P", "-p:", "-O", "-o:",
	};

	private Reporter reporter;
	private Class<?> docletClass;
	/** The options in command-line order, each as its name followed by its values. */
	private final List<String[]> options = new ArrayList<>();

	public void init(Locale locale, Reporter reporter) {
		this.reporter = reporter;
	}

	public String getName() {
		return "SyreNix";
	}

	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}

	private Class<?> docletClass() throws ClassNotFoundException {
		if (docletClass == null)
			docletClass = Class.forName(DOCLET_CLASS, true, DocletBridge.class.getClassLoader());
		return docletClass;
	}

	private Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = docletClass().getMethod(name, types);
		try {
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof Exception)
				throw (Exception) t;
			if (t instanceof Error)
				throw (Error) t;
			throw e;
		}
	}

	/** The doclet's optionLength of an option (the name counts as 1), or 0 if it is unknown. */
	int optionLength(String option) throws Exception {
		return ((Integer) call("optionLength", new Class<?>[] { String.class }, option)).intValue();
	}

	private void print(Diagnostic.Kind kind, String msg) {
		if (reporter != null)
			reporter.print(kind, msg);
		else
			System.err.println(msg);
	}

	public Set<? extends Option> getSupportedOptions() {
		Set<Option> set = new LinkedHashSet<>();
		for (String name : OPTION_NAMES) {
			int length;
			try {
				length = optionLength(name.endsWith(":") ? name + "=" : name);
			} catch (Exception e) {
				print(Diagnostic.Kind.ERROR, "Cannot load the doclet " + DOCLET_CLASS + ": " + e);
				return Collections.emptySet();
			}
			if (length > 0)
				set.add(new BridgeOption(name, length - 1));
		}
		return set;
	}

	/** One option of the SyreNix doclet, as javadoc's option parser sees it. */
	private final class BridgeOption implements Option {
		private final String name;
		private final int argumentCount;

		BridgeOption(String name, int argumentCount) {
			this.name = name;
			this.argumentCount = argumentCount;
		}

		public int getArgumentCount() { return argumentCount; }

		public String getDescription() {
			return name.endsWith(":") ? "SyreNix doclet option (" + name + "name=value)" : "SyreNix doclet option";
		}

		public Kind getKind() { return Kind.STANDARD; }

		public List<String> getNames() { return Collections.singletonList(name); }

		public String getParameters() {
			switch (argumentCount) {
			case 0: return "";
			case 1: return "<value>";
			default: return "<value> <value>";
			}
		}

		public boolean process(String option, List<String> arguments) {
			String[] entry = new String[arguments.size() + 1];
			entry[0] = option;
			for (int i = 0; i < arguments.size(); i++)
				entry[i + 1] = arguments.get(i);
			options.add(entry);
			return true;
		}
	}

	/** javadoc's own -sourcepath, which the old tool passed to doclets too; null if not given. */
	private static String[] sourcePathOption(DocletEnvironment env) {
		JavaFileManager fm = env.getJavaFileManager();
		if (!(fm instanceof javax.tools.StandardJavaFileManager) || !fm.hasLocation(StandardLocation.SOURCE_PATH))
			return null;
		StringBuilder sb = new StringBuilder();
		for (java.io.File f : ((javax.tools.StandardJavaFileManager) fm).getLocation(StandardLocation.SOURCE_PATH)) {
			if (sb.length() > 0)
				sb.append(java.io.File.pathSeparatorChar);
			sb.append(f.getPath());
		}
		return sb.length() > 0 ? new String[] { "-sourcepath", sb.toString() } : null;
	}

	/**
	 * Hands the RootDoc, after validOptions has taken the options, to the doclet's start. A
	 * subclass may hand it on elsewhere: a test of the generation behind the doclet's licence
	 * check hands it to com.syrenix.javadoc.Doclet.generate.
	 */
	protected boolean start(RootDoc root) throws Exception {
		return ((Boolean) call("start", new Class<?>[] { RootDoc.class }, root)).booleanValue();
	}

	public boolean run(DocletEnvironment environment) {
		List<String[]> all = new ArrayList<>(options);
		String[] sourcePath = sourcePathOption(environment);
		if (sourcePath != null)
			all.add(sourcePath);
		String[][] opts = all.toArray(new String[0][]);

		DocEnv env = new DocEnv(environment, reporter, opts);
		RootDoc root = new RootDocImpl(env);
		try {
			Boolean valid = (Boolean) call("validOptions",
				new Class<?>[] { String[][].class, DocErrorReporter.class }, opts, root);
			if (!valid.booleanValue())
				return false;
			return start(root);
		} catch (Exception e) {
			print(Diagnostic.Kind.ERROR, "The doclet " + DOCLET_CLASS + " failed: " + e);
			return false;
		}
	}
}

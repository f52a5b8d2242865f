/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a tag of a doc
 * comment, made from the comment's DocTree nodes. Plain text (HTML included) becomes a tag named
 * "Text"; the tag kinds that callers ask for (param, throws, see/link, serialField) get their
 * own classes.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.List;

import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.InlineTagTree;
import com.sun.source.doctree.LinkTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.SeeTree;
import com.sun.source.doctree.SerialFieldTree;
import com.sun.source.doctree.ThrowsTree;

class TagImpl implements Tag {
	final Doc holder;
	final String name;
	final String kind;
	final String text;
	/** The description as DocTree nodes, for inlineTags; null for plain text. */
	final List<? extends DocTree> body;

	TagImpl(Doc holder, String name, String kind, String text, List<? extends DocTree> body) {
		this.holder = holder;
		this.name = name;
		this.kind = kind;
		this.text = text;
		this.body = body;
	}

	public Doc holder() { return holder; }
	public String name() { return name; }
	public String kind() { return kind; }
	public String text() { return text; }

	public SourcePosition position() {
		return holder.position();
	}

	public Tag[] inlineTags() {
		if (body == null)
			return new Tag[] { this };
		return inlineTags(holder, body);
	}

	public Tag[] firstSentenceTags() {
		if (body == null || !(holder instanceof ElementDoc))
			return inlineTags();
		return inlineTags(holder, ((ElementDoc) holder).env.trees.getFirstSentence(body));
	}

	public String toString() {
		return name + ":" + text;
	}

	//--- making tags from DocTree nodes

	/** The nodes as source text, inline tags written as in the comment. */
	static String textOf(List<? extends DocTree> nodes) {
		StringBuilder sb = new StringBuilder();
		for (DocTree t : nodes)
			sb.append(t.toString());
		return sb.toString();
	}

	/** Text runs and inline tags: neighbouring text and HTML nodes join into one "Text" tag. */
	static Tag[] inlineTags(Doc holder, List<? extends DocTree> nodes) {
		List<Tag> tags = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		for (DocTree t : nodes) {
			if (t instanceof InlineTagTree) {
				if (text.length() > 0) {
					tags.add(new TagImpl(holder, "Text", "Text", text.toString(), null));
					text.setLength(0);
				}
				tags.add(inlineTag(holder, (InlineTagTree) t));
			} else {
				text.append(t.toString());
			}
		}
		if (text.length() > 0)
			tags.add(new TagImpl(holder, "Text", "Text", text.toString(), null));
		return tags.toArray(new Tag[0]);
	}

	static Tag inlineTag(Doc holder, InlineTagTree t) {
		String name = "@" + t.getTagName();
		if (t instanceof LinkTree) {
			LinkTree link = (LinkTree) t;
			String ref = link.getReference() != null ? link.getReference().getSignature() : "";
			String label = textOf(link.getLabel()).trim();
			String text = label.length() > 0 ? ref + " " + label : ref;
			return new SeeTagImpl(holder, name, text, ref, label, link.getLabel());
		}
		String s = t.toString();
		// "{@code x}" -> "x"
		String text = s.startsWith("{" + name) && s.endsWith("}")
			? s.substring(name.length() + 1, s.length() - 1).trim() : s;
		return new TagImpl(holder, name, name, text, null);
	}

	static Tag blockTag(Doc holder, DocTree t) {
		String tagName = (t instanceof BlockTagTree) ? ((BlockTagTree) t).getTagName() : t.getKind().tagName;
		String name = "@" + tagName;
		String text = blockText(t, name);
		if (t instanceof ParamTree) {
			ParamTree p = (ParamTree) t;
			return new ParamTagImpl(holder, name, text, p.getName().getName().toString(),
				textOf(p.getDescription()).trim(), p.isTypeParameter(), p.getDescription());
		}
		if (t instanceof ThrowsTree) {
			ThrowsTree th = (ThrowsTree) t;
			return new ThrowsTagImpl(holder, name, text, th.getExceptionName().getSignature(),
				textOf(th.getDescription()).trim(), th.getDescription());
		}
		if (t instanceof SeeTree) {
			List<? extends DocTree> ref = ((SeeTree) t).getReference();
			if (!ref.isEmpty() && ref.get(0).getKind() == DocTree.Kind.REFERENCE) {
				String sig = ref.get(0).toString();
				List<? extends DocTree> label = ref.subList(1, ref.size());
				return new SeeTagImpl(holder, name, text, sig, textOf(label).trim(), label);
			}
			// a quoted string or an HTML link: no reference
			return new SeeTagImpl(holder, name, text, null, text, ref);
		}
		if (t instanceof SerialFieldTree) {
			SerialFieldTree s = (SerialFieldTree) t;
			return new SerialFieldTagImpl(holder, name, text, s.getName().getName().toString(),
				s.getType().getSignature(), textOf(s.getDescription()).trim(), s.getDescription());
		}
		List<? extends DocTree> body = null;
		if (t instanceof com.sun.source.doctree.UnknownBlockTagTree)
			body = ((com.sun.source.doctree.UnknownBlockTagTree) t).getContent();
		else if (t instanceof com.sun.source.doctree.ReturnTree)
			body = ((com.sun.source.doctree.ReturnTree) t).getDescription();
		else if (t instanceof com.sun.source.doctree.DeprecatedTree)
			body = ((com.sun.source.doctree.DeprecatedTree) t).getBody();
		else if (t instanceof com.sun.source.doctree.SinceTree)
			body = ((com.sun.source.doctree.SinceTree) t).getBody();
		else if (t instanceof com.sun.source.doctree.AuthorTree)
			body = ((com.sun.source.doctree.AuthorTree) t).getName();
		else if (t instanceof com.sun.source.doctree.VersionTree)
			body = ((com.sun.source.doctree.VersionTree) t).getBody();
		else if (t instanceof com.sun.source.doctree.SerialTree)
			body = ((com.sun.source.doctree.SerialTree) t).getDescription();
		else if (t instanceof com.sun.source.doctree.SerialDataTree)
			body = ((com.sun.source.doctree.SerialDataTree) t).getDescription();
		return new TagImpl(holder, name, name, text, body);
	}

	/** The text of a block tag after its name. */
	private static String blockText(DocTree t, String name) {
		String s = t.toString().trim();
		if (s.startsWith(name))
			s = s.substring(name.length());
		return s.trim();
	}
}

package com.syrenix.render;

public final class TextNode extends Target

{

	public String text;

	public TextNode(String text)

	{

		// Text is trimmed on construction; null text throws NullPointerException.
		this.text = text.trim();

	}

	@Override
	public int getKind()

	{

		return 1;

	}

}

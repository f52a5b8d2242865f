package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ListMarker;
import com.syrenix.element.TextElement;

public final class PageGenerator extends TextElement implements ValueQuery

{

	private ValueExistsTest renderer;

	public PageGenerator(AbstractGenerator owner)

	{

		// The renderer keeps this element as a back-reference.
		this.renderer = new ValueExistsTest(owner, this);

	}

	@Override
	public ElementQueryBase getSection()

	{

		return this.renderer;

	}

	@Override
	public void resolve() throws SyreNixException

	{

		// Resolution and renderer preparation happen only when the element is not visible.
		if (!this.isVisible())

		{

			super.resolve();

			this.renderer.prepare();

		}

	}

	@Override
	public final boolean isEmpty()

	{

		return true;

	}

	@Override
	public final boolean isLeaf()

	{

		return true;

	}

	@Override
	public final boolean test(QueryContext ctx)

	{

		return false;

	}

	@Override
	public final ListMarker getSeparator()

	{

		return null;

	}

	@Override
	public String evaluateText(QueryContext ctx)

	{

		String text = this.getText();

		// Empty text is reported as null, meaning no value.
		return text.length() > 0 ? text : null;

	}

	@Override
	public String[] evaluateList(QueryContext ctx)

	{

		return null;

	}

}

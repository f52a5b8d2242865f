package com.syrenix.txt;

import com.syrenix.generator.core.BaseWriter;
import com.syrenix.generator.core.ContextBase;
import com.syrenix.generator.core.OwnerContext;

/**
 * The writer is always a TxtWriter. setWriter keeps a typed reference to it.
 */
public final class TxtWriterContext extends ContextBase {
	TxtWriter writer;
	
	TxtWriterContext(OwnerContext owner, TxtGenerator generator, int version) {
		super(owner, generator, version);
	}
	
	@Override
	protected void setWriter(BaseWriter w) {
		super.setWriter(w);
		writer = (TxtWriter)w;
	}
	
	@Override
	protected BaseWriter createWriter() {
		return new TxtWriter(this);
	}
}

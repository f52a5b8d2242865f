package com.syrenix.txt;

import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.GenerationSession;

/**
 * The writer is always a TxtWriter. setOutputTarget keeps a typed reference to it.
 */
public final class TxtWriterContext extends AbstractGenerator {
	TxtWriter writer;
	
	TxtWriterContext(GenerationSession owner, TxtGenerator generator, int version) {
		super(owner, generator, version);
	}
	
	@Override
	protected void setOutputTarget(ElementImageGenerator w) {
		super.setOutputTarget(w);
		writer = (TxtWriter)w;
	}
	
	@Override
	protected ElementImageGenerator createOutput() {
		return new TxtWriter(this);
	}
}

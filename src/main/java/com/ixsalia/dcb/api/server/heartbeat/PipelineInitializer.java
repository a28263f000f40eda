/*
 * Builds the handler chain for each new channel in a fixed order. The chain is optional frame
 * stages, then decoder and encoder stages, then a timeout stage given 60, 15 and 13 seconds, and
 * last a ServerHandler that receives the Context stored at construction. Whether the frame stages
 * are added is decided separately for every channel.
 */
package com.ixsalia.dcb.api.server.heartbeat;

import android.content.Context;

import com.ixsalia.dcb.api.server.ServerConfig;

import h.a.c.a.o;
import h.a.c.a.p;
import h.a.c.a.x.a;

import io.netty.channel.h1.f_2;
import io.netty.channel.t;
import io.netty.channel.z;

import java.util.concurrent.TimeUnit;

public class PipelineInitializer extends t<f_2> {
	private Context context;

    public PipelineInitializer(Context context) {
        this.context = context;
    }

    @Override
    protected void a(f_2 ch) throws Exception {
        z pipeline = ch.s();
		// When framing is off, "decoder" and "encoder" become the first registered stages.
		if(new ServerConfig().isFrameEnabled()){
			pipeline.a("frameDecoder", new o(Integer.MAX_VALUE, 0, 4, 0, 4));
			pipeline.a("frameEncoder", new p(4));
		}
		pipeline.a("decoder", new a(h.a.e.f_2.d));
		pipeline.a("encoder", new h.a.c.a.x.b(h.a.e.f_2.d));

		pipeline.a("timeout",
				new h.a.c.e.c(60L,15L,13L, TimeUnit.SECONDS));
		pipeline.a("handler", new ServerHandler(context));
    }
}

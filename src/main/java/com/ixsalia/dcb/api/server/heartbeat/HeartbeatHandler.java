/*
 * Logs which of three idle states an incoming event reports, tagged with a value taken from the
 * context. Only on ALL_IDLE, and only when ServerConfig reports enabled, does it send message code
 * 1004 with value 1 and three empty strings.
 */
package com.ixsalia.dcb.api.server.heartbeat;

import h.a.c.e.a;

import com.ixsalia.dcb.api.server.ServerConfig;
import com.ixsalia.dcb.api.server.message.MessageSender;
import com.ixsalia.util.log.Logger2;

import io.netty.channel.n;

public class HeartbeatHandler
{
	public void userEventTriggered(n ctx, Object evt) {
		if (evt instanceof h.a.c.e.b) {
			h.a.c.e.b event = (h.a.c.e.b) evt;
			if (event.a().equals(a.READER_IDLE)) {
				Logger2.info(ctx.e().r()+"READER_IDLE");
			} else if (event.a().equals(a.WRITER_IDLE)) {
				Logger2.info(ctx.e().r()+"WRITER_IDLE");
			} else if (event.a().equals(a.ALL_IDLE)) {
				Logger2.info(ctx.e().r()+"ALL_IDLE");
				// A new ServerConfig is built on every ALL_IDLE event rather than kept in a field.
				ServerConfig config = new ServerConfig();
				if(config.isEnabled())
				{
					MessageSender.send(ctx.e(), 1004, 1, "", "", "");
				}
			}
		}
	}
}

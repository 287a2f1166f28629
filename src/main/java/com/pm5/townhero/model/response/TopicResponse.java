/*
 * Holds a response whose data groups string fields such as platform, scope and connectDate with a
 * nested rel object that carries topics.
 */
package com.pm5.townhero.model.response;

import com.google.gson.JsonElement;

public class TopicResponse extends DefaultResponse
{
	public TopicBase data;

	public class TopicBase
	{
		public String appSigner;
		public String application;
		public String platform;
		public String authorizedEntity;
		public String scope;

		public String connectionType;
		public String applicationVersion;
		public String attestStatus;

		public String connectDate;
        public Topic rel;
	}

	public class Topic
	{
		/**
		 * Kept as a raw JSON tree, so its shape is left for the reader to inspect.
		 */
		public JsonElement topics;
	}
}

package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One weibo topic; count is the number of weibos in it, as numeric text.
 */
public class TopicUser implements Serializable {
	private static final long serialVersionUID = -2391255910322615627L;
	private String topic_id;
	private String name;
	private String count;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}

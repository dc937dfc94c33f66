package com.elberio.cfeduplatform.Activity.freeCourse.operate;

import com.elberio.cfeduplatform.entity.UserEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the students who can be picked for a chapter; one student can appear once per
 * group (classname) in user.
 */
public class SelectStudentBean implements Serializable {
	private static final long serialVersionUID = -3051960387425213694L;
	private List<UserEntity> user;

	public List<UserEntity> getUser() {
		return user;
	}

	public void setUser(List<UserEntity> user) {
		this.user = user;
	}

}

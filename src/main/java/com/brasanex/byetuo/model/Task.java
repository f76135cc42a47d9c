package com.brasanex.byetuo.model;

/**
 * A task as the server sends it: times in seconds, finishtime "0" while unfinished, idegree the
 * stars.
 */
public class Task {

	private String id, taskname, starttime, deadline, finishtime, idegree;

	public String getTaskname() {
		return taskname;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getIdegree() {
		return idegree;
	}
}

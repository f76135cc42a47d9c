/*
 * Holds one task's fields as plain strings. TaskListAdapter shows the name and tasktime and parses
 * idegree into a star count from 0 to 4.
 */
package com.brasanex.byetuo.Adapter;

public class TaskListItem {
    String taskname,tasktime,idegree,finishedtime;
    String taskid;

    /**
     * The argument order is name, time, id, degree, finish time; swapping id and degree would feed
     * the id into the star count.
     */
    public TaskListItem(String taskname,String tasktime,String taskid,String idegree,String finishedtime) {
        this.taskname=taskname;
        this.tasktime=tasktime;
        this.taskid=taskid;
        this.idegree=idegree;
        this.finishedtime=finishedtime;
    }
    public String getTasktime(){
        return  tasktime;
    }
    public String getTaskid(){
        return  taskid;
    }
    public String getFinishedtime() { return finishedtime;}
    public String getTaskname(){
        return  taskname;
    }

    public String getIdegree() {
        return idegree;
    }
}

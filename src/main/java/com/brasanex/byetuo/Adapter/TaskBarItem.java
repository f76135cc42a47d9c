/*
 * Holds one bar row's data: the task name, a fractional-hour duration used for the label and
 * segment count, and an int duration that TaskBarAdapter treats as seconds.
 */
package com.brasanex.byetuo.Adapter;

public class TaskBarItem {
    double tasktime;
    String taskname;
    int tasktimeint;


    public TaskBarItem(String taskname,double tasktime,int tasktimeint) {
        this.taskname=taskname;
        this.tasktime=tasktime;
        this.tasktimeint=tasktimeint;
    }
    public double getTasktime(){
        return  tasktime;
    }
    public String getTaskname(){
        return  taskname;
    }
    public int getTasktimeint(){return tasktimeint;}


}

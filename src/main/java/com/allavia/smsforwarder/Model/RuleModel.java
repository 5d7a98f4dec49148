/*
 * Describes one forwarding rule, with defaults for a newly created rule, and is Serializable so it
 * can travel as an Intent or Bundle extra. In SMSReceiver a rule applies only when ActiveStatus is
 * 1. There, an empty SenderNumber matches any sender, and keyword holds comma-separated terms that
 * must all appear in the message.
 */
package com.allavia.smsforwarder.Model;

import java.io.Serializable;

public class RuleModel implements Serializable
{

   public  String RuleId="Id";
   /**
    * Matched as a substring of the sender's address, ignoring spaces and case.
    */
   public   String SenderNumber="";
   public   String keyword="";
   public   String ForwardToNumber="";
   public   int AddSenderDetail=1;
   public int ExtraRemarks=0;
   public String ExtraRemarksMessage="";
    public int ActiveStatus=1;
    public boolean ismatch=false;
    public int TimeStampAdded =1;


    public int isEmail =0;
    public String Subject ="";



    @Override
    public String toString() {
        return "RuleModel{" +
                "RuleId='" + RuleId + '\'' +
                ", SenderNumber='" + SenderNumber + '\'' +
                ", keyword='" + keyword + '\'' +
                ", ForwardToNumber='" + ForwardToNumber + '\'' +
                ", AddSenderDetail=" + AddSenderDetail +
                ", ExtraRemarks=" + ExtraRemarks +
                ", ExtraRemarksMessage='" + ExtraRemarksMessage + '\'' +
                ", ActiveStatus=" + ActiveStatus +
                ", ismatch=" + ismatch +
                ", TimeStampAdded=" + TimeStampAdded +
                ", isEmail=" + isEmail +
                ", Subject='" + Subject + '\'' +
                '}';
    }
}

/*
 * Callback passing an adapter position for rule edit or delete.
 */
package com.allavia.smsforwarder.Reciver;

public interface RuleListner
{
    void edit(int adapterPosition);

    void delete(int adapterPosition);
}

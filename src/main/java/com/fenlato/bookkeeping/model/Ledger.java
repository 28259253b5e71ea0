/*
 * Plain ledger record with name, monthly spend and cover URL; the constructor leaves id null.
 */
package com.fenlato.bookkeeping.model;

public class Ledger {
    public String id;
    public String name;
    public double monthlySpend;
    public String coverUrl;
    
    public Ledger(String name, double monthlySpend, String coverUrl) {
        this.name = name;
        this.monthlySpend = monthlySpend;
        this.coverUrl = coverUrl;
    }
}

// Stand-in for Amazon in-app purchasing (a billing service, not rebuilt here): see PurchasingManager.
package com.amazon.inapp.purchasing;

/** A position in the user's purchase history: BEGINNING, or the number of receipts already given. */
public final class Offset {
    public static final Offset BEGINNING = new Offset(0);

    final int position;

    Offset(int position) {
        this.position = position;
    }

    public static Offset fromString(String s) {
        return "BEGINNING".equals(s) ? BEGINNING : new Offset(Integer.parseInt(s));
    }

    @Override
    public String toString() {
        return position == 0 ? "BEGINNING" : String.valueOf(position);
    }
}

package app.pubsub;

import util.prefs.AppPreferences;

/**
 * Writes a counts record for userId: merged into the existing value when there is one, otherwise
 * created as "userId,countA,countB,countC,extraValue".
 */
public class ProfileTransaction implements e.h.c.u.s {
    public final int countA;
    public final int countB;
    public final int countC;
    public final String extraValue;
    public final int limitA;
    public final int limitB;
    public final int limitC;
    public final String userId;

    @Override // e.h.c.u.s
    public void a(e.h.c.u.d_2 error, boolean committed, e.h.c.u.c_2 currentData) {
        if (!committed || currentData == null) {
            return;
        }
        String value = e.h.c.u.y.b1.p.a.b(currentData.a_4.q.getValue(), String.class);
    }

    public ProfileTransaction(String userId, int countA, int countB, int countC, String extraValue, int limitA, int limitB, int limitC) {
        this.userId = userId;
        this.countA = countA;
        this.countB = countB;
        this.countC = countC;
        this.extraValue = extraValue;
        this.limitA = limitA;
        this.limitB = limitB;
        this.limitC = limitC;
    }

    @Override // e.h.c.u.s
    public e.h.c.u.t b(e.h.c.u.k_2 currentData) {
        String fRecord;
        String value = e.h.c.u.y.b1.p.a.b(currentData.a().getValue(), String.class);
        // Limits apply only on merge; extraValue is always the last field, so a comma inside it
        // adds fields.
        if (value != null && !value.isEmpty()) {
            String counts = AppPreferences.mergeCounts(value, this.userId, this.countA, this.countB, this.countC, this.limitA, this.limitB, this.limitC);
            fRecord = counts + "," + this.extraValue;
        } else {
            fRecord = this.userId + "," + this.countA + "," + this.countB + "," + this.countC + "," + this.extraValue;
        }
        currentData.c(fRecord);
        return new e.h.c.u.t(true, currentData.a(), null);
    }
}

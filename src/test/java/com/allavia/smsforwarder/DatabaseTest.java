/*
 * Checks the rule store in Database against a real SQLite file under Robolectric. One test builds
 * a version-2 RuleTable by hand and confirms that the first read through Database upgrades it,
 * adding the later columns with their defaults. The other confirms that update and delete act on a
 * single rule chosen by its id. Both reach Database only through its static methods, with no
 * instance or explicit open call.
 */
package com.allavia.smsforwarder;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Model.RuleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
    }

    @Test
    public void upgradeAddsNewColumnsWithDefaultsToOldTable() {
        // The old table is written under the same file name that Database opens and holds only the
        // old column set, so the later getKeywordList call finds an existing database to upgrade
        // rather than creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("DB.db"), null);
        old.execSQL("CREATE TABLE RuleTable ( Id INTEGER primary key autoincrement, SenderNumber TEXT, Keyword TEXT, "
                + "ForwardToNumber TEXT, AddSenderDetail INTEGER, ExtraRemarks INTEGER, ExtraRemarksMessage TEXT, ActiveStatus INTEGER )");
        old.execSQL("INSERT INTO RuleTable (SenderNumber, Keyword, ForwardToNumber, AddSenderDetail, ExtraRemarks, "
                + "ExtraRemarksMessage, ActiveStatus) VALUES ('1', 'otp,', '555', 0, 0, '', 1)");
        // Marking the file as version 2 makes the helper run its upgrade path on the next open;
        // the pre-existing row must then read back with TimeStampAdded 1, isEmail 0 and Subject as
        // a single space.
        old.setVersion(2);
        old.close();

        RuleModel rule = Database.getKeywordList().get(0);
        assertEquals("555", rule.ForwardToNumber);
        assertEquals(1, rule.TimeStampAdded);
        assertEquals(0, rule.isEmail);
        assertEquals(" ", rule.Subject);
    }

    @Test
    public void updateAndDeleteTouchOnlyTheRuleWithThatId() {
        Database.CreateRule(TestSupport.rule("1", "", "555"));
        Database.CreateRule(TestSupport.rule("2", "", "666"));
        // Rules come back in insertion order, so index 1 is the one forwarding to 666; its RuleId
        // is later used to check which row survives the delete.
        RuleModel second = Database.getKeywordList().get(1);
        second.ForwardToNumber = "777";
        second.ActiveStatus = 0;
        Database.UpdateRule(second);
        List<RuleModel> rules = Database.getKeywordList();
        assertEquals("555", rules.get(0).ForwardToNumber);
        assertEquals("777", rules.get(1).ForwardToNumber);
        assertEquals(0, rules.get(1).ActiveStatus);

        Database.deleteRule(rules.get(0).RuleId);
        rules = Database.getKeywordList();
        assertEquals(1, rules.size());
        assertEquals(second.RuleId, rules.get(0).RuleId);
    }
}

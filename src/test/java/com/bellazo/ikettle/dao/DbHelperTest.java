/*
 * Opens the mode database as the app does at start and checks what it holds. setUp closes and
 * clears the DbHelper and DaoFactory singletons and points WorkModeHelper at a fresh WorkModeDao.
 * It then initializes WorkWarmHelper and WorkStateHelper, and each test calls WorkModeHelper.init.
 * One test lets init create the database from the XML catalogue and checks the mode tree, icons,
 * temperature limits, state names and search. The other writes a version-1 database by hand and
 * checks the rows after the upgrade to version 4.
 */
package com.bellazo.ikettle.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellazo.common.Const;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.entity.helper.WorkStateHelper;
import com.bellazo.ikettle.entity.helper.WorkWarmHelper;
import com.bellazo.ikettle.entity.xml.InnerModes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The mode database as the app opens it at start (catalogues from res/xml, then WorkModeHelper.init):
 * created at version 4 from the catalogue, or upgraded from version 1 through V2-V4Helper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {
    private Context cx;

    @Before
    public void setUp() throws Exception {
        cx = RuntimeEnvironment.getApplication();
        Const.AppContext = cx;
        // The helpers are process singletons; each test opens its own database file.
        if (getStatic(DbHelper.class, "instance") != null)
            DbHelper.getInstance().close();
        setStatic(DbHelper.class, "instance", null);
        setStatic(DaoFactory.class, "instance", null);
        // WorkModeHelper holds its dao in a static field; pointing it at the new DaoFactory's dao
        // keeps it off the closed database.
        setStatic(WorkModeHelper.class, "dao", DaoFactory.getInstance().getWorkModeDao());
        WorkWarmHelper.init(cx);
        WorkStateHelper.init(cx);
    }

    @Test
    public void createdAtV4WithCataloguesAndSearch() throws Exception {
        WorkModeHelper.init(cx);
        // init has to return with the levels already built: mode 14 is a top mode without any
        // waiting.
        assertTrue(WorkModeHelper.containsTop(14)); // the levels are there when init returns
        assertEquals(4, DbHelper.getInstance().getReadableDatabase().getVersion());
        // A freshly created database holds as many modes as the catalogue lists.
        assertEquals(InnerModes.loadXml(cx).getModes().size(), WorkModeHelper.getModes().size());
        waitForLevels();

        WorkMode water = WorkModeHelper.getWorkMode(14);
        assertTrue(water.isGroup() && water.isTopMode() && water.isInner());
        assertTrue(water.containsChild(WorkModeHelper.Default_Perference));
        assertEquals(water, WorkModeHelper.getWorkMode(1403).getParentMode());
        assertTrue(WorkModeHelper.getWorkMode(17).containsChild(1701));
        // The free mode is kept out of the top-level list.
        assertFalse(WorkModeHelper.getTopModes().contains(WorkModeHelper.getFreeMode()));
        for (int cm : new int[] { 10, 11, 12 })
            assertTrue(WorkModeHelper.getWorkMode(cm).isFixed());
        assertTrue(WorkModeHelper.getWorkMode(13).getDefaultSubcribeTime() != null);
        // Each icon name must resolve to a resource id above 0; the name is the assertion message,
        // so a failure shows which icon is missing.
        for (WorkMode mode : WorkModeHelper.getModes())
            assertTrue(mode.getIcon(), mode.getIconResId(cx) > 0);
        WorkMode warm = WorkModeHelper.getWorkMode(12);
        // Mode 12 needs a non-empty temperature range, 0 < ttMin < ttMax.
        assertTrue(warm.getTtMin() > 0 && warm.getTtMin() < warm.getTtMax());

        // State codes 10 to 16 and warm codes 10 to 17 must all have names; a name starting with
        // Unknown counts as missing.
        for (int ms = 10; ms <= 16; ms++)
            assertFalse(WorkStateHelper.getWorkState(ms).getName().startsWith("Unknown"));
        for (int as = 10; as <= 17; as++)
            assertFalse(WorkWarmHelper.getWorkWarm(as).getName().startsWith("Unknown"));

        // The mode search takes the name, then its initials, also those of a Chinese name.
        WorkMode rapid = WorkModeHelper.getWorkMode(1403);
        assertTrue(rapid.matchSearch("boil") && rapid.matchSearch("RB"));
        assertFalse(rapid.matchSearch("gt"));
        WorkMode own = new WorkMode();
        own.setName("纯煮 tea");
        // The initials of 纯 and 煮 give c and z, then tea gives t, making czt.
        assertTrue(own.matchSearch("czt"));
    }

    @Test
    public void v1UpgradedThroughV2ToV4() throws Exception {
        // The version-1 tables go straight into the file DbHelper opens, so init finds them in
        // place.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(cx.getDatabasePath(AppConst.DB_NAME), null);
        v1.execSQL("CREATE TABLE workmode (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, subName VARCHAR,"
                + " `order` INTEGER, time VARCHAR, cm INTEGER, parentCode INTEGER, tt INTEGER, ttMin INTEGER,"
                + " ttMax INTEGER, ib INTEGER, ikw INTEGER, dt INTEGER, icon VARCHAR, background VARCHAR)");
        v1.execSQL("CREATE TABLE device (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, mac VARCHAR,"
                + " guid VARCHAR, ssid VARCHAR, wifiPwd VARCHAR, password VARCHAR)");
        // Each pair is {cm, parentCode}; every row gets the same other values, including order 50.
        int[][] rows = { { 10, 0 }, { 11, 0 }, { 12, 0 }, { 13, 0 }, { 14, 0 }, { 1403, 14 }, { 25, 0 }, { 99, 0 } };
        for (int[] r : rows)
            v1.execSQL("INSERT INTO workmode (name, `order`, cm, parentCode, tt, ttMin, ttMax, ib, ikw, dt)"
                    + " VALUES ('old', 50, ?, ?, 85, 30, 100, 1, 0, 0)", new Object[] { r[0], r[1] });
        // With version 1 stored, opening takes the upgrade path, and the test then expects version
        // 4.
        v1.setVersion(1);
        v1.close();

        WorkModeHelper.init(cx);
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        assertEquals(4, db.getVersion());
        Map<Integer, int[]> byCm = new HashMap<Integer, int[]>();
        // order is bracketed because it is an SQL keyword; each int array holds {order, isFixed,
        // isGroup, isInner, parentCode}.
        Cursor c = db.rawQuery("select cm, [order], isFixed, isGroup, isInner, parentCode from workmode", null);
        while (c.moveToNext())
            byCm.put(c.getInt(0), new int[] { c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5) });
        c.close();

        // The upgrade keeps all 8 rows and adds 7: mode 30 and 3001 to 3006, all looked up below,
        // giving 15.
        assertEquals(rows.length + 7, byCm.size());
        // The upgrade rewrote order for 13 (to 3) and 25 (to 6) but left 10 at its old 50.
        assertEquals(3, byCm.get(13)[0]);
        assertEquals(6, byCm.get(25)[0]);
        assertEquals(50, byCm.get(10)[0]);
        // Index 1 is isFixed: 10, 11 and 12 become fixed, and 13 does not.
        for (int cm : new int[] { 10, 11, 12 })
            assertEquals(1, byCm.get(cm)[1]);
        assertEquals(0, byCm.get(13)[1]);
        // Index 2 is isGroup: 14 and the new 30 are groups, and 25 is not; index 3 marks 1403 as
        // inner.
        assertEquals(1, byCm.get(14)[2]);
        assertEquals(0, byCm.get(25)[2]);
        assertEquals(1, byCm.get(1403)[3]);
        assertEquals(1, byCm.get(30)[2]);
        // Index 4 is parentCode: each of 3001 to 3006 hangs under 30.
        for (int cm = 3001; cm <= 3006; cm++)
            assertEquals(30, byCm.get(cm)[4]);

        waitForLevels();
        // The six rows under 30 show up as its six sub-modes once the levels are built.
        assertEquals(6, WorkModeHelper.getWorkMode(30).getSubModes().size());
    }

    /** Waits until the levels are built (init builds them before it returns). */
    private void waitForLevels() throws InterruptedException {
        // Polls at most 250 times, 20 ms apart (about 5 s), until mode 30 has six sub-modes, then
        // sleeps 50 ms more.
        for (int i = 0; i < 250 && WorkModeHelper.getWorkMode(30).getSubModes().size() < 6; i++)
            Thread.sleep(20);
        Thread.sleep(50);
    }

    /**
     * Reads a private static field by reflection; setUp uses it to see whether DbHelper has an
     * instance to close.
     */
    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a private static field by reflection, which is how setUp resets the singletons
     * between tests.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

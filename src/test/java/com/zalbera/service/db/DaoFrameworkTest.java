/*
 * Runs the annotation-driven DAO layer on a SQLite file in the app's files folder. Before each
 * test, a NoteDao is opened through the per-path manager factory. The tests cover insert, update,
 * query, delete and count by example object, a transactional proxy that must roll back a failed
 * write, and a schema check that rebuilds a table whose definition changed.
 */
package com.zalbera.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.db.annotations.DbFieldProperty;
import com.zalbera.service.db.annotations.DbTransactional;
import com.zalbera.service.db.base.BaseDao;
import com.zalbera.service.db.manager.DaoManager;
import com.zalbera.service.db.manager.DbCheckUtils;
import com.zalbera.service.db.proxy.TransactionlProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoFrameworkTest {

	/**
	 * Fields map to columns by name. The fuzzy title matches as a substring when used in an
	 * example, and the transient field is not stored.
	 */
	public static class Note {
		Integer id;
		@DbFieldProperty(fuzzy = true)
		String title;
		Long size;
		transient String ignored;
	}

	public static class NoteDao extends BaseDao<Note, Long> {
		@Override
		protected String createTable() {
			// The DAO takes its table name from this statement, as the first assert in
			// crudByExample shows.
			return "create table if not exists t_note (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, size INTEGER)";
		}
	}

	private String path;
	private NoteDao dao;

	@Before
	public void open() {
		path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db/notes.db").getPath();
		// Factory keyed by path. Calling open again after destory gives a fresh manager and DAO
		// for the same file.
		dao = DaoManagerFactory.getDaoManger(path).getDataHelper(NoteDao.class, Note.class);
	}

	private static Note note(Integer id, String title, Long size) {
		Note note = new Note();
		note.id = id;
		note.title = title;
		note.size = size;
		return note;
	}

	@Test
	public void crudByExample() {
		assertEquals("t_note", dao.getTableName());
		// Insert returns the new row id, which is later used to find and update the same row.
		long first = dao.insert(note(null, "first note", 1L));
		dao.insert(note(null, "second", 2L));
		// A fuzzy title of "first" finds "first note", so only the first row matches.
		assertEquals(first, dao.query(note(null, "first", null), Note.class).get(0).id.longValue());

		// The first note supplies the values and the second the condition. Null fields are left
		// out of both, so only size changes to 10, and the title stays as shown below.
		assertEquals(1, dao.update(note(null, null, 10L), note((int) first, null, null)));
		Note updated = dao.query(note((int) first, null, null), Note.class).get(0);
		assertEquals("first note", updated.title);
		assertEquals(10L, updated.size.longValue());

		// Sorted by id descending with offset 0 and limit 1, only the later row, "second", comes
		// back.
		List<Note> ordered = dao.query(new Note(), Note.class, "id desc", 0, 1);
		assertEquals("second", ordered.get(0).title);
		assertEquals(1, ordered.size());
		// Free SQL returns one map per row, keyed by column alias.
		List<Map<String, Object>> max = dao.query("select max(size) as maxValue from t_note", null);
		assertEquals("10", max.get(0).get("maxValue").toString());

		// An empty example deletes nothing, so a delete without any condition leaves the table
		// intact.
		assertEquals(0, dao.delete(new Note()));
		assertEquals(1, dao.delete(note(null, "second", null)));
		// The count runs from 2 rows, to 1 after the delete, to 3 after the two-row batch insert.
		assertEquals(1L, dao.queryCount(new Note()).longValue());
		assertEquals(2, dao.batchInsert(Arrays.asList(note(null, "a", null), note(null, "b", null))).intValue());
		assertEquals(3L, dao.queryCount(new Note()).longValue());
	}

	public interface NoteWriter {
		@DbTransactional
		void writeThenFail(String title);
	}

	/**
	 * A non-static inner class so the failing method can reach the test's current dao field.
	 */
	public class FailingWriter implements NoteWriter {
		@Override
		public void writeThenFail(String title) {
			dao.insert(note(null, title, null));
			throw new IllegalStateException("fail after insert");
		}
	}

	@Test
	public void transactionalMethodRollsBackOnFailure() {
		// The proxy is built against the path before the manager is destroyed and reopened.
		NoteWriter writer = TransactionlProxy.createTransactionlProxy((NoteWriter) new FailingWriter(), path);
		// the proxy follows a manager that was closed and opened again
		DaoManagerFactory.destory(path);
		open();
		try {
			writer.writeThenFail("rolled back");
			fail("the failure did not reach the caller");
		} catch (IllegalStateException e) {
			assertEquals("fail after insert", e.getMessage());
		}
		// The insert made inside the failed transactional call must not survive.
		assertEquals(0L, dao.queryCount(note(null, "rolled back", null)).longValue());
	}

	@Test
	public void schemaCheckRebuildsAChangedTable() {
		String checked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aischool/logic.db").getPath();
		DaoManager manager = DaoManagerFactory.getDaoManger(checked);
		SQLiteDatabase db = manager.getDatabase();
		// The stale table has only an id column, while the expected definition also has name.
		db.execSQL("create table t_item (id INTEGER)");
		DbCheckUtils.setTableCreateList(Arrays.asList("create table t_item (id INTEGER, name TEXT)", "create table t_new (k TEXT)"));
		DbCheckUtils.createMemeryDb();
		// t_item is brought up to the new definition and t_new is created. The inserts below would
		// fail if either were missing.
		new DbCheckUtils().dbCheck("t_item", db);
		new DbCheckUtils().dbCheck("t_new", db);
		db.execSQL("insert into t_item (id, name) values (1, 'x')");
		db.execSQL("insert into t_new (k) values ('y')");
		// A fresh lookup of the manager for the same path sees the row in t_new.
		assertEquals(1, DaoManagerFactory.getDaoManger(checked).getDatabase().rawQuery("select * from t_new", null).getCount());
		new DbCheckUtils().releaseDb();
	}
}

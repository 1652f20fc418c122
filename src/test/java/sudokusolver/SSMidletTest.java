/*
 * Sends key codes through the MIDlet's display access and reads MainCanvas state, its private
 * fields by reflection. press and hold post the events, and sync waits for a callSerially marker
 * so that the asserts see what those keys did; awaitSolver also polls inputEnabled, because a
 * solve can still run after its starting key has been handled. midlet and canvas are static, so
 * exitAsksThenEnds calls start again to replace them once its MIDlet ends.
 */
package sudokusolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SSMidlet in MicroEmulator as the host does and drives it with key presses. One MIDlet
 * serves all tests; each test begins on an empty grid, cleared through "Новый" and "Да".
 */
public class SSMidletTest {
	/**
	 * Arrows, select, soft keys and clear use these negative codes; digits, '*' and '#' go through
	 * press as their character codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7, CLEAR = -8;

	/**
	 * Every grid string lists 81 digits row by row, so cell index is r * 9 + c, as row and grid
	 * read it; 0 marks an empty cell, and the puzzles below are SOLUTION with cells set to 0.
	 */
	static final String SOLUTION = "249368715356971824781542639512783496874629153693154278967415382425837961138296547";
	/** Unique, but the determinable-cell pass leaves 29 cells to the search. */
	static final String NEEDS_SEARCH = "040060705056070000701000630000783400004009000090054078900400080005030961030000000";
	/** SOLUTION without its diagonal: the determinable-cell pass places all nine. */
	static final String DETERMINABLE = "049368715306971824780542639512083496874609153693150278967415082425837901138296540";
	/** SOLUTION less two unavoidable rectangles: 4 solutions. */
	static final String FOUR_SOLUTIONS = "209368710000971820781542639512783496874629153090154278967415382425837961138296547";
	/** SOLUTION less four unavoidable rectangles: 16 solutions. */
	static final String SIXTEEN_SOLUTIONS = "209368710000971820001542639512783496004629153090154278960410382420830961138296547";
	/** Every cell has a candidate, yet the search finds no solution. */
	static final String NO_SOLUTION = "209060715356971824741502000512703496870629153693154278967415302025837961038290507";
	/** Cells 79 and 80 both need a 5: the search runs on for ages and finds nothing. */
	static final String SEARCHES_LONG_FOR_NOTHING = "000000014000000026000000037000000048000000069000000071000000082000000093000000000";

	/**
	 * Set by start, and set again when exitAsksThenEnds restarts the emulator.
	 */
	static MIDlet midlet;
	static MainCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the emulator starts, so AWT opens no window.
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "sudokusolver.SSMidlet" });
		// Both must hold: a current SSMidlet alone does not yet mean startApp has made the canvas
		// current.
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof SSMidlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MainCanvas);
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
	}

	@Before
	public void newPuzzle() throws Exception {
		// In the result view SOFT2 is Назад, so the editing view comes back first.
		if (canvas.viewMode == MainCanvas.VIEW_MODE_RESULT) press(SOFT2);// Назад
		// If the right key is not "Новый", the whole grid is set to SOLUTION and solved so that it
		// becomes "Новый".
		if (!"Новый".equals(canvas.rightMenu.text)) {// a whole grid is solved at once, then offers "Новый"
			for (byte r = 0; r < 9; r++) canvas.setRowValues(r, row(SOLUTION, r));
			solve();
			// Назад; after it the right key offers "Новый", as newAsksThenClears also shows.
			press(SOFT2);
		}
		press(SOFT2, SOFT1);// Новый, Да
		// An empty grid offers "Считать" again and the selection is back on cell 0.
		assertEquals("Считать", canvas.rightMenu.text);
		assertEquals(0, selected());
	}

	/* ---------------- what a user does, one test each ---------------- */

	@Test
	public void startShowsTheBoard() throws Exception {
		assertEquals("Mobile Sudoku Solver", field("titleBarText"));
		assertEquals(81, cells().length);
		assertEquals("Меню", canvas.leftMenu.text);
		assertTrue(Cell.getSize() > 0 && canvas.statusBarHeight > 0 && canvas.menuBar.height > 0);
		// Painting into an off-screen image lets the test read single pixels.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		Cell cell = cells()[2];
		// Cell 2 is not selected, so its upper half shows its original colour 1, expected to equal
		// cellLightColor1.
		assertEquals(MainCanvas.cellLightColor1, pixel(image, cell.x + Cell.getSize() / 2, cell.y + 1));
		// The bottom pixel row belongs to the menu bar, which MenuBar.paint fills with
		// statusBarColor.
		assertEquals(MainCanvas.statusBarColor, pixel(image, 0, canvas.getHeight() - 1));
	}

	@Test
	public void arrowsMoveAndWrap() throws Exception {
		// From cell 0, LEFT wraps to cell 80, the last one in reading order.
		press(LEFT);
		assertEquals(80, selected());
		press(RIGHT);
		assertEquals(0, selected());
		// Eight DOWNs from cell 0 pass 9, 18 and so on to 72.
		for (int i = 0; i < 8; i++) press(DOWN);
		assertEquals(72, selected());
		press(DOWN);// bottom of column 0 to the top of column 1
		assertEquals(1, selected());
		// UP from the top of column 1 wraps back to the bottom of column 0.
		press(UP);
		assertEquals(72, selected());
	}

	@Test
	public void digitEnteredOrRefusedWithItsClash() throws Exception {
		// The second 5 goes to cell 1, in the same row as cell 0, and is refused.
		press('5', RIGHT, '5');
		assertEquals(5, cells()[0].value);
		assertEquals(0, cells()[1].value);
		assertEquals("Неверная позиция!", message());
		// The cell it clashes with is marked by its upper half.
		assertEquals(0xF96666, cells()[0].currentBackgroundColor1);
		press(RIGHT);// the next key clears the highlight
		assertEquals(cells()[0].originalBackgroundColor1, cells()[0].currentBackgroundColor1);
	}

	@Test
	public void zeroAndClearEmptyTheCell() throws Exception {
		// Typing 0 empties the cell like CLEAR; the later check shows that CLEAR also resets the
		// type to 0.
		press('5', '0');
		assertEquals(0, cells()[0].value);
		press('5', CLEAR);
		assertEquals(0, cells()[0].value);
		assertEquals(0, cells()[0].type);
	}

	@Test
	public void starShowsCandidates() throws Exception {
		// The path writes 1 in cell 1, 2 in cell 2 and 3 in cell 9, then returns to cell 0 before
		// '*'.
		press(RIGHT, '1', RIGHT, '2', LEFT, LEFT, DOWN, '3', UP, '*');// 1 and 2 in row 0, 3 in column 0
		// The message lists the values still allowed for cell 0, joined by ", ".
		assertEquals("4, 5, 6, 7, 8, 9", message());
	}

	@Test
	public void solveOneOrSeveralSolutions() throws Exception {
		type(NEEDS_SEARCH);
		solve();
		assertEquals("Проблема успешно решена.", message());
		assertEquals(SOLUTION, grid());
		// The search stores exactly one solution here, because the first pass leaves 29 cells to
		// it.
		assertEquals(1, canvas.solvedValuesCollections.size());

		newPuzzle();
		type(FOUR_SOLUTIONS);
		// Starts the solve from the menu item rather than the soft key.
		chooseFromMenu("Считать");
		awaitSolver();
		assertEquals("Завершено [ 1 из 4 ]", message());
	}

	@Test
	public void browseSolutionsStepAndWrap() throws Exception {
		type(SIXTEEN_SOLUTIONS);
		solve();
		// LEFT from the first solution wraps to the last, number 16.
		press(LEFT);
		assertEquals("Завершено [ 16 из 16 ]", message());
		press(RIGHT);
		assertEquals("Завершено [ 1 из 16 ]", message());
		// UP steps forward by ten and wraps: 1 + 10 = 11, then 11 + 10 = 21, shown as 21 - 16 = 5.
		press(UP);
		assertEquals("Завершено [ 11 из 16 ]", message());
		press(UP);
		assertEquals("Завершено [ 5 из 16 ]", message());
		// DOWN steps back by ten: 5 - 10 = -5, shown as -5 + 16 = 11.
		press(DOWN);
		assertEquals("Завершено [ 11 из 16 ]", message());
		// held longer than a second, RIGHT keeps stepping
		Set<String> seen = new HashSet<String>();
		// Three different messages seen while one key is held prove that the steps repeat.
		hold(RIGHT, () -> {
			seen.add(message());
			return seen.size() >= 3;
		});

		newPuzzle();
		type(FOUR_SOLUTIONS);
		solve();
		// with fewer than 10 solutions, a held DOWN steps back by 10 without going negative
		hold(DOWN, () -> true);
		String shown = message();
		press(RIGHT);
		// Non-digit runs become spaces, so "Завершено [ 3 из 4 ]" gives "3" as the first number.
		int index = Integer.parseInt(shown.replaceAll("\\D+", " ").trim().split(" ")[0]);
		assertEquals("Завершено [ " + (index % 4 + 1) + " из 4 ]", message());
	}

	@Test
	public void unsolvablePuzzle() throws Exception {
		// Cells 0 to 7 of row 0 get 1 to 8.
		press('1', RIGHT, '2', RIGHT, '3', RIGHT, '4', RIGHT, '5', RIGHT, '6', RIGHT, '7', RIGHT, '8');
		// From cell 7, nine RIGHTs reach cell 16, row 1, column 7, in the same 3x3 square as cell
		// 8.
		for (int i = 0; i < 9; i++) press(RIGHT);
		press('9');// cell 8 is left without a candidate
		solve();
		assertEquals("Не могу найти решение.", message());
		// After a failed solve the right key offers "Новый" at once.
		assertEquals("Новый", canvas.rightMenu.text);

		newPuzzle();
		type(NO_SOLUTION);
		solve();
		assertEquals("Не могу найти решение.", message());
	}

	@Test
	public void cancelSolving() throws Exception {
		type(SEARCHES_LONG_FOR_NOTHING);
		// The first SOFT2 starts the solve and the right key becomes "Закрыть"; the second asks
		// whether to cancel.
		press(SOFT2, SOFT2);// Считать, Закрыть
		assertTrue(canvas.alert.visible);
		assertEquals("Отменить вычисление?", canvas.alert.text);
		press(SOFT2);// Нет
		assertFalse(canvas.alert.visible);
		assertEquals("Закрыть", canvas.rightMenu.text);
		// Input stays off while the solve runs on.
		assertFalse(canvas.inputEnabled);
		chooseFromMenu("Отменить");
		assertEquals("Отменить вычисление?", canvas.alert.text);
		// The answers sit on opposite keys: from "Закрыть" Да is SOFT1, from the menu it is SOFT2.
		press(SOFT2);// Да, on the right when asked from the menu
		awaitSolver();
		// Cancelled before any solution was found.
		assertEquals("Отменено [ Нет решений ]", message());

		newPuzzle();
		press(SOFT2);// an empty grid has solutions without end
		// String.valueOf turns a null message into "null", so the poll does not throw before the
		// first count appears.
		await(() -> String.valueOf(message()).endsWith("решение ]"));
		press(SOFT2, SOFT1);// Закрыть, Да
		awaitSolver();
		// Cancelling keeps the solutions found, shown from the first.
		assertTrue(message(), message().startsWith("Отменено [ 1 из "));
	}

	@Test
	public void backReturnsToEditing() throws Exception {
		type(FOUR_SOLUTIONS);
		solve();
		press(SOFT2);// Назад
		assertEquals(MainCanvas.VIEW_MODE_NORMAL, canvas.viewMode);
		// Leaving the result view clears the status message.
		assertEquals(null, message());
		press(LEFT);
		// The arrow keys move the selection again, so editing is back.
		assertEquals(80, selected());
	}

	@Test
	public void newAsksThenClears() throws Exception {
		type(DETERMINABLE);
		solve();
		press(SOFT2, SOFT2);// Назад, Новый
		assertEquals("Очистить все клетки?", canvas.alert.text);
		// Нет leaves the solved values in the grid.
		press(SOFT2);// Нет
		assertEquals(SOLUTION, grid());
		press(SOFT2, SOFT1);// Новый, Да
		assertEquals(SOLUTION.replaceAll(".", "0"), grid());
		assertEquals("Считать", canvas.rightMenu.text);
	}

	@Test
	public void poundTogglesTriedValues() throws Exception {
		// Each '#' flips a private flag, read here by reflection.
		press('#');
		assertEquals(Boolean.TRUE, field("showSolvingProgressDetails"));
		press('#');
		assertEquals(Boolean.FALSE, field("showSolvingProgressDetails"));
	}

	@Test
	public void menu() throws Exception {
		press(SOFT1);
		assertTrue(canvas.leftMenu.isOpened);
		assertEquals(MainCanvas.VIEW_MODE_MENU, canvas.viewMode);
		assertEquals("Выбор", canvas.leftMenu.text);
		assertEquals("Закрыть", canvas.rightMenu.text);
		String first = canvas.leftMenu.getCurrentItem().text;
		// UP moves to another item; the DOWN after it must bring back the first.
		press(UP);
		assertNotEquals(first, canvas.leftMenu.getCurrentItem().text);
		press(DOWN);
		assertEquals(first, canvas.leftMenu.getCurrentItem().text);
		press(SOFT2);// Закрыть
		assertFalse(canvas.leftMenu.isOpened);
		assertEquals(MainCanvas.VIEW_MODE_NORMAL, canvas.viewMode);
		assertEquals("Меню", canvas.leftMenu.text);
		assertEquals("Считать", canvas.rightMenu.text);
		press(SOFT1);
		while (!"О программе".equals(canvas.leftMenu.getCurrentItem().text)) press(UP);
		press(SOFT1);// Выбор
		assertEquals(MainCanvas.VIEW_MODE_ABOUT_SCREEN, canvas.viewMode);
		// SOFT1 closes the about screen so that the next test starts from the editing view.
		press(SOFT1);
	}

	@Test
	public void aboutScreenClosesWhereItWas() throws Exception {
		type(FOUR_SOLUTIONS);
		solve();
		chooseFromMenu("О программе");
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		// The about screen fills the whole canvas, the menu bar's bottom row too, with
		// progressBarColor1.
		assertEquals(MainCanvas.progressBarColor1, pixel(image, 0, canvas.getHeight() - 1));
		// SOFT2 also closes the about screen and returns to the result view.
		press(SOFT2);
		assertEquals(MainCanvas.VIEW_MODE_RESULT, canvas.viewMode);
		chooseFromMenu("О программе");
		press(SOFT1);
		assertEquals(MainCanvas.VIEW_MODE_RESULT, canvas.viewMode);
		// Closing it brings back the result view's labels.
		assertEquals("Назад", canvas.rightMenu.text);
	}

	@Test
	public void exitAsksThenEnds() throws Exception {
		chooseFromMenu("Выход");
		assertEquals("Выйти?", canvas.alert.text);
		press(SOFT1);// Нет
		assertFalse(canvas.alert.visible);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		chooseFromMenu("Выход");
		// Only keyPressed is sent and no sync follows, since the MIDlet ends; the test polls
		// instead for a different current MIDlet.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(SOFT2);// Да
		await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		start();// a new MIDlet for the tests that follow
	}

	@Test
	public void publicCalls() throws Exception {
		for (byte r = 0; r < 9; r++) canvas.setRowValues(r, row(FOUR_SOLUTIONS, r));
		// Column 1 is overwritten top to bottom.
		canvas.setColumnValues((byte) 1, new byte[] { 4, 5, 8, 1, 7, 9, 6, 2, 3 });
		// Square 2 covers rows 0 to 2, columns 6 to 8, filled row by row.
		canvas.set3x3SquareValues((byte) 2, new byte[] { 7, 1, 5, 8, 2, 4, 6, 3, 9 });
		// The 5 comes from the column call, row 1 being its second entry.
		assertEquals(5, canvas.getRowValues((byte) 1)[1]);
		// Row 1 of square 2 is 8, 2, 4, so column 8 of row 1 holds 4.
		assertEquals(4, canvas.getColumnValues((byte) 8)[1]);
		// Entry 4 of square 0 is its centre, row 1, column 1.
		assertEquals(5, canvas.get3x3SquareValues((byte) 0)[4]);
		assertFalse(canvas.isAValidNumber((byte) 1, (byte) 0, (byte) 5));
		// Row 1 now lacks only 3 and 6, as do column 0 and square 0, so 3 is allowed.
		assertTrue(canvas.isAValidNumber((byte) 1, (byte) 0, (byte) 3));
		assertEquals(2, canvas.solve());// one rectangle is left open
	}

	/* ---------------- the rules those rest on ---------------- */

	@Test
	public void clashesInColumnAndSquareAreRefused() throws Exception {
		// Cell 9 lies just below cell 0.
		press('7', DOWN, '7');// cell 9: same column, same square
		assertEquals(0, cells()[9].value);
		// Three DOWNs from cell 9 pass cells 18 and 27 to cell 36.
		press(DOWN, DOWN, DOWN, '7');// cell 36: same column only
		assertEquals(0, cells()[36].value);
		// Cell 18 lies between the two 7s, so it shows the column's lower-half mark.
		assertEquals(0xFCBA07, cells()[18].currentBackgroundColor2);// the column is marked
		// Three UPs return to cell 9 and RIGHT reaches cell 10.
		press(UP, UP, UP, RIGHT, '7');// cell 10: same square only
		assertEquals(0, cells()[10].value);
		assertEquals(0xF96666, cells()[0].currentBackgroundColor1);
		// Cell 20 is in square 0 but in neither row 0 nor column 0, so only the square explains
		// its mark.
		assertEquals(0xFCBA07, cells()[20].currentBackgroundColor2);// the square is marked
		assertEquals("Неверная позиция!", message());
	}

	@Test
	public void determinablePassPlacesEveryCell() throws Exception {
		type(DETERMINABLE);
		solve();
		assertEquals("Проблема успешно решена.", message());
		assertEquals(SOLUTION, grid());
		// The nine placements match the nine cleared diagonal cells.
		assertEquals(9, canvas.determinedValues.size());
		assertEquals(0, canvas.solvedValuesCollections.size());// nothing left to the search
	}

	/* ---------------- helpers ---------------- */

	static void press(int... keys) throws Exception {
		// Each key is pressed and released before the next; one sync then covers the whole batch.
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
		}
		sync();
	}

	/** Holds the key past the one-second delay until done holds, then lets the viewer stop. */
	static void hold(int key, Callable<Boolean> done) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		// Longer than the one-second delay, so repeated stepping has begun.
		Thread.sleep(1200);
		await(done);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
		// After the release the canvas sets resultViewerThread back to null.
		await(() -> field("resultViewerThread") == null);
		sync();
	}

	/** Waits until the events sent so far have been handled. */
	static void sync() throws Exception {
		CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs after the events queued before it, so the latch counts down once they
		// are handled.
		Display.getDisplay(midlet).callSerially(handled::countDown);
		// Fails the test if the event queue stalls for five seconds.
		assertTrue(handled.await(5, TimeUnit.SECONDS));
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms and fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void solve() throws Exception {
		press(SOFT2);
		awaitSolver();
	}

	static void awaitSolver() throws Exception {
		// inputEnabled turns true again once the solve has ended.
		await(() -> canvas.inputEnabled);
		sync();
	}

	/** Types the puzzle from cell 0 with digits and RIGHT, ending on cell 0 again. */
	static void type(String puzzle) throws Exception {
		for (int i = 0; i < 81; i++) {
			// Zeros type nothing, but RIGHT is always pressed, so 81 RIGHTs wrap from cell 80 back
			// to cell 0.
			if (puzzle.charAt(i) != '0') press(puzzle.charAt(i));
			press(RIGHT);
		}
	}

	static void chooseFromMenu(String item) throws Exception {
		press(SOFT1);
		// The item must lie at most three UPs from the current one; SELECT then chooses it.
		for (int i = 0; i < 3 && !item.equals(canvas.leftMenu.getCurrentItem().text); i++) press(UP);
		press(SELECT);
	}

	static byte[] row(String grid, int r) {
		byte[] values = new byte[9];
		// Each digit character minus '0' gives its value, so '7' becomes 7.
		for (int c = 0; c < 9; c++) values[c] = (byte) (grid.charAt(r * 9 + c) - '0');
		return values;
	}

	static String grid() throws Exception {
		StringBuilder s = new StringBuilder();
		for (Cell cell : cells()) s.append(cell.value);
		return s.toString();
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so pixels compare with 0xRRGGBB constants.
		return rgb[0] & 0xFFFFFF;
	}

	static Object field(String name) throws Exception {
		// getDeclaredField and setAccessible let the test read private canvas fields.
		Field field = MainCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	static Cell[] cells() throws Exception {
		return (Cell[]) field("cells");
	}

	static String message() throws Exception {
		return (String) field("statusBarMessageText");
	}

	static int selected() throws Exception {
		// selectedCellIndex is a Byte field, unboxed to int here.
		return (Byte) field("selectedCellIndex");
	}
}

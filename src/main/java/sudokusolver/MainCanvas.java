/*
 * Runs a 9x9 Sudoku entry screen and solver on a MIDP GameCanvas: keys select cells and enter
 * digits, soft keys drive two menus and a confirmation alert, and a solver thread fills the grid
 * and counts solutions. The 81 cells live in one array indexed row*9+column, and row, column and
 * 3x3 square views are built over it through shared scratch arrays. Solving first places each
 * value that has exactly one fitting position in some row, column or square, then backtracks over
 * the cells still empty, storing each solution's values so the result view can step through them.
 * The UI thread and two worker threads share the cells, the flags and the menu labels, and drawing
 * goes through synchronized methods that paint into the off-screen buffer.
 */
package sudokusolver;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

import sudokusolver.control.Alert;
import sudokusolver.control.Control;
import sudokusolver.control.event.ActionListener;
import sudokusolver.control.menu.Menu;
import sudokusolver.control.menu.MenuBar;
import sudokusolver.control.menu.MenuItem;
import sudokusolver.util.StringResources;
import sudokusolver.util.Util;

/**
 * Serves as the Runnable of two worker threads, the solver and the result viewer; run tells them
 * apart by comparing the current thread with the fields that hold them.
 */
public class MainCanvas extends GameCanvas implements Control, Runnable {
	/************************
	 *     Key Enum         *
	 ***********************/
	public static final int KEY_MIDDLE= -5;
  /**
   * KEY_MIDDLE, KEY_SOFT1, KEY_SOFT2 and KEY_CLEAR are compared with raw key codes in keyPressed,
   * while KEY_LEFT to KEY_DOWN (0 to 3) are only used as indexes into isKeyDown.
   */
  public static final int KEY_SOFT1= -6;
  public static final int KEY_SOFT2= -7;
  public static final int KEY_CLEAR= -8;
  public static final int KEY_LEFT= 0;
  public static final int KEY_RIGHT= 1;
  public static final int KEY_UP= 2;
  public static final int KEY_DOWN= 3;
	/************************
	 *     UserFonts       *
	 ************************/
  public static final Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font titleBarFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/****************************************
	 *       User Colors                    *
	 ****************************************/
  public static final int cellLightColor1 = 0xCED3F7;
  public static final int cellLightColor2 = 0xBDC4F6;
  public static final int cellDarkColor1 = 0xBBB3EC;
  public static final int cellDarkColor2 = 0xACA1EB;
  public static final int backgroundColor = 0xBB44FF;
  public static final int statusBarColor = 0x894EE1;
  public static final int titleBarColor = 0xFF894EE1;
  public static final int progressBarColor1 = 0x894EE1;
  public static final int progressBarColor2 = 0x782CBF;
  public static final int resultNavigationKeyColor = 0xACA1EB;
  public static final int selectedCellBackgroundColor1 = 0x88EFE106;
  public static final int selectedCellBackgroundColor2 = 0x88E7D906;
  public static final int selectedCellForegroundColor = 0xBB44FF;
  public static final int enteredNumbersColor=0x342359;
  public static final int determinedNumbersColor=0xC63333;
  public static final int testingNumbersColor=0x934EE1;
  public static final int solvedNumbersColor=0x934EE1;
  public static final int backgroundGradientColor = 0xCC00FF;
	/****************************************
	 *       User pixel sizes               *
	 ****************************************/
  public static final int cellRectSmallGapSize = 1;
  /**
   * calculatePosOfCells lays cells out with these gaps, and the constant 6+8 in sizeChanged
   * matches their current values.
   */
  public static final int cellRectBigGapSize = 2;
  public static final int titleBarTopGapSize = 5;
  public static final int titleBarBottomGapSize = 5;
  public static final int leftGap = 1;
  public static final int rightGap = 1;
  public static final int topGap = 1;
  public static final int bottomGap = 1;
	/****************************************
	 *       Program CONSTANT values        *
	 ****************************************/
 
  public static final long solvingProgressShowTimeInterval = 200;//(milliSeconds)
  /**
   * The solver repaints the whole canvas when details are shown and at least
   * solvingProgressShowTimeInterval milliseconds passed since the last full repaint; otherwise it
   * redraws only the status bar once progressValue has risen by this much, 0.01 or one percent.
   */
  public static final double solvingProgressShowValueInterval = 0.01;
  /**
   * Steps through the stored solutions in the result view: left and right move by 1, up and down
   * by 10, all modulo the number of solutions. A held arrow key starts fast stepping after
   * resultViewFastNavigationDelay milliseconds.
   */
  public static final int resultsViewHorizontalIncrementValue = 1;
  public static final int resultsViewVerticalIncrementValue = 10;
  public static final int resultViewFastNavigationDelay = 1000;//(milliSeconds)
	/****************************************
	 *               View modes             *
	 ****************************************/
  public static final int VIEW_MODE_NORMAL = 0;// enter values
  public static final int VIEW_MODE_RESULT = 1;// view results
  public static final int VIEW_MODE_MENU = 2;// View menu
  public static final int VIEW_MODE_ABOUT_SCREEN = 3;// View AboutScreen
  /**
   * viewMode decides what arrow and digit keys do; lastViewMode holds the one mode saved by
   * storeViewMode for restoreViewMode, used around the about screen and the menu.
   */
  public int viewMode=VIEW_MODE_NORMAL;
  private int lastViewMode=viewMode;
  /****************************************************
	 * Whether the selected cell is painted opaque      *
   ****************************************************/
  public static final boolean selectedCellIsOpaque=false;
	/*****************************************************
	* Visual location/conflict indicator color variables *
	*****************************************************/
  private int locationIndicatorColor1 = 0xF9CF5D;
  private int conflictIndicatorColor1 = 0xF96666;
  private int locationIndicatorColor2 = 0xFCBA07;
  private int conflictIndicatorColor2 = 0xEF2525;
  /*****************************************************
   * Variables used in solving/calcuating process      *  
    *****************************************************/
  private double numOfStatusesMustCheck, numOfStatusesChecked = 0;
  /**
   * progressValue is numOfStatusesChecked divided by numOfStatusesMustCheck, the part of the
   * search space already covered over its whole size, which is the product of the possible-value
   * counts of the empty cells.
   */
  private double progressValue = 0;//range: 0 to 1
  private double lastProgressValue = progressValue;
  /**
   * Time of the last full repaint during the search, used by check to throttle repaints.
   */
  private long lastSolutionShowTime;
  /****************************************
   * Variables holding message data        *  
    ****************************************/
  private String statusBarMessageText = null;
  private String titleBarText = "Mobile Sudoku Solver";
  /**
   * inputEnabled is false while solving or while an alert is up; lastInputEnabled keeps the value
   * it had when showAlert was called so hideAlert can put it back.
   */
  public boolean inputEnabled = true;
  private boolean lastInputEnabled = false;
  /****************************************
   * Variables holding show status data    * 
    ****************************************/
  private boolean showSolvingProgressDetails = false;
  /**
   * Only true during the key event that found a conflicting value, so that event does not clear
   * the conflict colours it has just set.
   */
  private boolean errorReasonHighlighted = false;
  /**
   * Set by endSolving to make every pending check call return; startSolving clears it.
   * showCurrentResult and enterViewMode also read it to tell a canceled search from a finished
   * one.
   */
  private boolean solverThreadCanceled = false;
  /*********************************************
   *   Variables holding the sizes & positions *
    *********************************************/
  private int width;// Screen width
  private int  height;// Screen height 
  private int statusBarVerticalInset = 6;// Message text vertical position from bar's bottom 
  /**
   * One line of messageFont plus statusBarVerticalInset above and below; sizeChanged computes it
   * again.
   */
  public int statusBarHeight = messageFont.getHeight()+2*statusBarVerticalInset;
  /**
   * The three layout rectangles are only assigned in sizeChanged; paintTitlebar, paintCells and
   * calculatePosOfCells read them.
   */
  private Rectangle titleBarRect= null;
  private Rectangle clientRect= null;
  private Rectangle cellsRect= null;
  /*****************************************
   *        Variables holding data         *
    *****************************************/
  private Cell[] cells = new Cell[81];
  /**
   * Snapshot of all 81 values taken before each pass of solveDeterminableCells and compared
   * afterwards to see whether the pass placed anything.
   */
  private byte[] cellsValuesCopy = new byte[81];
  /**
   * Cells that were still empty after the deterministic pass, in grid order; each stored solution
   * array holds values in this same order.
   */
  private Cell[] emptyCells = null;
  /**
   * Scratch arrays reused by the row, column and square getters. Each call overwrites the previous
   * result, so a returned array must be used before the next call of the same kind.
   */
  byte[] rowValuesArray = new byte[9];
  byte[] columnValuesArray = new byte[9];
  byte[] squareValuesArray = new byte[9];
  Cell[] rowCellsArray = new Cell[9];
  Cell[] columnCellsArray = new Cell[9];
  Cell[] squareCellsArray = new Cell[9];
  
  /**
   * Held state of the four arrow keys, set in the key*Pressed methods and cleared in keyReleased;
   * viewResultsFastly polls it from its own thread.
   */
  boolean[] isKeyDown= new boolean[4];
  /*******************************************
   *  *Variables holding Multithreading data *
    *******************************************/
  private Thread solverThread = null;
  /**
   * solverThread is non-null while a search runs and is cleared by the solver when done or by
   * endSolving after it joins; resultViewerThread is non-null while fast result navigation runs
   * and is cleared by that thread itself.
   */
  private Thread resultViewerThread = null;
	/*****************************************
	 *            Solving data               *
   *****************************************/
  private int solutionCounter;
  
  /**
   * Title and status texts are drawn in this colour over a one-pixel shadow in the shadow colour.
   */
  private int statusBarMessageColor = cellLightColor1;
  private int statusBarMessageShadowColor = enteredNumbersColor;
  
  /**
   * enteredValues and determinedValues hold cell info codes (index<<4 plus value) for the user's
   * digits and for digits placed by the deterministic pass; solvedValuesCollections holds one byte
   * array per solution, aligned with emptyCells.
   */
  Vector enteredValues = new Vector();
  Vector determinedValues = new Vector();
  Vector solvedValuesCollections = new Vector();
  /*************************
   * Program menu items    *  
    *************************/
  MenuItem solveMenuItem = null;
  MenuItem aboutMenuItem = null;
  MenuItem exitMenuItem = null;
  /*********************
   * Main menu         *  
    **********************/
  Menu leftMenu = null;
  Menu rightMenu = null;
  public MenuBar menuBar = null;
  /*********************
   *     Alert         *  
    *********************/
  Alert alert = null;
	/*********************
	 *  About Screen     *  
    **********************/
	private AboutScreen aboutScreen = null;
  	           

	/**
	 * Index 0 to 80 of the cell that digit keys write to; the grid starts with the top-left cell
	 * selected.
	 */
	private byte selectedCellIndex = 0;
	/**
	 * Position within solvedValuesCollections of the solution on screen.
	 */
	private int currentResultViewIndex = 0;
	private final int aboutScreenExitKeyHints =2; 
	private int aboutScreenExitKeyHintsCounter=0;

	private SSMidlet parentMidlet=null;

	/**
	 * suppressKeyEvents is handed to GameCanvas; the alert and about screen are created here, then
	 * initialize switches to full-screen mode and builds the menu bar and all 81 cells.
	 */
	public MainCanvas(boolean suppressKeyEvents,SSMidlet parentMidlet) {
		super(suppressKeyEvents);
		this.parentMidlet=parentMidlet;
		alert=new Alert(this);
		aboutScreen=new AboutScreen(this);
		initialize();
	}
	/****************************************
	 *    initialize Canvas methods         *
	 ****************************************/	
	private void initialize(){
		setFullScreenMode(true);
		initializeMenuBar();
		initializeCells();
	}
	/********************************************************************
	 *    Left menu menuitems actionListeners                              *
	 *******************************************************************/		
	private MenuItem getExitMenuItem(){
		// Choosing Exit only asks for confirmation; the midlet is destroyed when the OK label is
		// then pressed, in the menus' listeners.
		if(exitMenuItem==null){
      exitMenuItem=new MenuItem(StringResources.COMMAND_EXIT_TEXT);
      exitMenuItem.AddActionListener(new ActionListener(){
				public void doAction(){
					leftMenu.closeMenu();
					showAlert(StringResources.CONFIRM_TITLE_EXIT_MIDLET,StringResources.DO_YOU_WANT_TO_EXIT,StringResources.COMMAND_CONFIRM_CANCEL_TEXT,StringResources.COMMAND_CONFIRM_OK_TEXT);		
				}});
		}
		return exitMenuItem;
	}
	private MenuItem getAboutMenuItem(){
		if(aboutMenuItem==null){
      aboutMenuItem=new MenuItem(StringResources.COMMAND_ABOUT_TEXT);
      aboutMenuItem.AddActionListener(new ActionListener(){
				public void doAction(){
					leftMenu.closeMenu();
					showAboutScreen();	
				}});        
		}
		return aboutMenuItem;  
	}
	/**
	 * The item is built once; its text cycles among COMMAND_SOLVE_TEXT,
	 * COMMAND_CANCEL_SOLVING_TEXT, COMMAND_BACK_TEXT and COMMAND_NEW_TEXT as startSolving,
	 * endSolving, enterViewMode, enterNormalMode, reset and keyPressed rewrite it.
	 */
	private MenuItem getSolveMenuItem(){
		if(solveMenuItem==null){
      solveMenuItem=new MenuItem(StringResources.COMMAND_SOLVE_TEXT);
      solveMenuItem.AddActionListener(new ActionListener(){
				public void doAction(){
						leftMenu.closeMenu();
						// The listener dispatches on the item's current text, so the same entry
						// starts a search, asks to cancel it, leaves the result view or asks to
						// clear the puzzle.
						if(solveMenuItem.text.equals(StringResources.COMMAND_SOLVE_TEXT)){
							startSolving();
						}else if(solveMenuItem.text.equals(StringResources.COMMAND_CANCEL_SOLVING_TEXT)){
							// Here cancel is placed on the left soft key and OK on the right; both
							// menus' listeners handle either label, so the order only changes
							// which key confirms.
							showAlert(StringResources.CONFIRM_TITLE_CANCEL_SOLVING,StringResources.CANCEL_SOLVING_PROGRESS,StringResources.COMMAND_CONFIRM_CANCEL_TEXT,StringResources.COMMAND_CONFIRM_OK_TEXT);		
						}else if(solveMenuItem.text.equals(StringResources.COMMAND_BACK_TEXT)){
							enterNormalMode();		
						}else if(solveMenuItem.text.equals(StringResources.COMMAND_NEW_TEXT)){
							showAlert(StringResources.CONFIRM_TITLE_NEW,StringResources.CLEAR_PUZZLE,StringResources.COMMAND_CONFIRM_CANCEL_TEXT,StringResources.COMMAND_CONFIRM_OK_TEXT);		
						}
				}});  
		}
		return solveMenuItem;
	}
	private Menu getLeftMenu(){
		if(leftMenu==null){
      // The left soft key's label changes with state, and its listener opens the menu, answers an
      // alert or runs the highlighted item depending on the current text.
      leftMenu = new Menu(1, StringResources.COMMAND_MENU_TEXT,progressBarColor1);
			leftMenu.addMenuItem(getExitMenuItem());
			leftMenu.addMenuItem(getAboutMenuItem());
			leftMenu.addMenuItem(getSolveMenuItem());
			leftMenu.AddActionListener(new ActionListener(){
				public void doAction(){
					if(leftMenu.text.equals(StringResources.COMMAND_MENU_TEXT)){
						leftMenu.openMenu();
					}else if(leftMenu.text.equals(StringResources.COMMAND_CONFIRM_OK_TEXT)){
						// The alert is hidden first, so the soft-key labels are back before
						// endSolving, exit or reset change them; alert.title still tells which
						// question was confirmed.
						hideAlert();
						if(alert.title.equals(StringResources.CONFIRM_TITLE_CANCEL_SOLVING))endSolving();						
						else if(alert.title.equals(StringResources.CONFIRM_TITLE_EXIT_MIDLET))	exit();						
						else if(alert.title.equals(StringResources.CONFIRM_TITLE_NEW)){
							reset();
						}
					}else if(leftMenu.text.equals(StringResources.COMMAND_CONFIRM_CANCEL_TEXT)){
						hideAlert();
					}else if(leftMenu.text.equals(StringResources.COMMAND_SELECT_TEXT)){
						leftMenu.getCurrentItem().performAction();
					}	
				}});
		}
		return leftMenu;
	}
	/********************************************************************
	 *    Right menu menuitems actionListeners                              *
	 *******************************************************************/
	private Menu getRightMenu(){
		if(rightMenu==null){
      // The right soft key starts solving, asks to cancel a running search or closes the open
      // menu, answers an alert, leaves the result view, or asks to clear the puzzle, again chosen
      // by its current text.
      rightMenu = new Menu(2, StringResources.COMMAND_SOLVE_TEXT,progressBarColor1);
			rightMenu.AddActionListener(new ActionListener(){
				public void doAction(){
					if(rightMenu.text.equals(StringResources.COMMAND_SOLVE_TEXT)){
						startSolving();
					}else if(rightMenu.text.equals(StringResources.COMMAND_CANCEL_TEXT)){
						// COMMAND_CANCEL_TEXT means cancel solving in normal mode and close the
						// menu in menu mode.
						if(viewMode==VIEW_MODE_NORMAL){
							showAlert(StringResources.CONFIRM_TITLE_CANCEL_SOLVING,StringResources.CANCEL_SOLVING_PROGRESS,StringResources.COMMAND_CONFIRM_OK_TEXT,StringResources.COMMAND_CONFIRM_CANCEL_TEXT);	
						}else if(viewMode==VIEW_MODE_MENU){
							leftMenu.closeMenu();
							restoreViewMode();
						}	
					}else if(rightMenu.text.equals(StringResources.COMMAND_CONFIRM_OK_TEXT)){
						hideAlert();
						if(alert.title.equals(StringResources.CONFIRM_TITLE_CANCEL_SOLVING))endSolving();						
						else if(alert.title.equals(StringResources.CONFIRM_TITLE_EXIT_MIDLET))	exit();							
						else if(alert.title.equals(StringResources.CONFIRM_TITLE_NEW)){
							reset();
						}
					}else if(rightMenu.text.equals(StringResources.COMMAND_CONFIRM_CANCEL_TEXT)){
						hideAlert();
					}else if(rightMenu.text.equals(StringResources.COMMAND_BACK_TEXT)){
						enterNormalMode();		
					}else if(rightMenu.text.equals(StringResources.COMMAND_NEW_TEXT)){
						showAlert(StringResources.CONFIRM_TITLE_NEW,StringResources.CLEAR_PUZZLE,StringResources.COMMAND_CONFIRM_OK_TEXT,StringResources.COMMAND_CONFIRM_CANCEL_TEXT);		
					}
				}});
		}
		return rightMenu;
	}
	/********************************************************************
	 *        Initialize Menubar                                   *
	 ************************************************************************/
	private void initializeMenuBar(){
		// The menus must exist before the MenuBar is built from them; the fields are assigned here
		// as well as inside the getters.
		leftMenu=getLeftMenu();
		rightMenu=getRightMenu();
		menuBar=new MenuBar(this,leftMenu,rightMenu);
	}
	/****************************************************
	 *               Initialize cells                   *
	 ******************************************************/
	private void initializeCells() {
		// Squares alternate by index parity: squares 0, 2, 4, 6 and 8 use the light pair and 1, 3,
		// 5 and 7 the dark pair, giving a checkerboard of 3x3 blocks. The current colours start
		// equal to the original ones, which resetCellBackgroundColors returns to.
		for (byte i = 0; i < cells.length; i++) {
			cells[i] = new Cell(i,this,0,0);
			byte squareIndex = get3x3SquareIndex(getCellRowIndex(i), getCellColumnIndex(i));
			cells[i].originalBackgroundColor1 = (squareIndex % 2 == 0) ? cellLightColor1: cellDarkColor1;
			cells[i].originalBackgroundColor2 = (squareIndex % 2 == 0) ? cellLightColor2: cellDarkColor2;
			cells[i].currentBackgroundColor1 = cells[i].originalBackgroundColor1;
			cells[i].currentBackgroundColor2 = cells[i].originalBackgroundColor2;
			cells[i].value = 0;
			cells[i].type=0;// empty
		}
	}
	/***********************************************************************************
	 *   These methods are important to store and restore last viewmode in canvas      *
	 ***********************************************************************************/
	public void storeViewMode(){lastViewMode=viewMode;}
	/**
	 * Only one mode is kept: a second storeViewMode before a restore overwrites the first.
	 */
	public void restoreViewMode(){viewMode=lastViewMode;}
	/********************************************************************
	 *   Method to show alert and return to normal screen               *
	 ********************************************************************/
	private void showAlert(String title,String message,String leftMessage,String rightMessage){
		// Saves inputEnabled before disabling it and the menu labels before replacing them, so
		// hideAlert can undo both; leftMessage and rightMessage become the soft-key labels while
		// the alert is shown.
		lastInputEnabled=inputEnabled;
		inputEnabled=false;// Disable input 
		alert.title=title;
		alert.text=message;
		alert.show();
		menuBar.storeMenusText();
		menuBar.leftMenu.text=leftMessage;
		menuBar.rightMenu.text=rightMessage;
		repaintCanvas();
	}
	private void hideAlert(){
		alert.hide();
		menuBar.restoreMenusText();
		repaintCanvas();
		// Input is only restored if still disabled, so an enable made while the alert was up, such
		// as the solver thread finishing, is kept.
		if(!inputEnabled)inputEnabled=lastInputEnabled;
	}
	/********************************************************************
	 *   Set color of cell at ( RowIndex,ColumnIndex )                     *
	 ********************************************************************/
	private void setCellColor(byte RowIndex, byte ColumnIndex, int color1, int color2) {
		// ignoring selected cell
		byte cellIndex = getCellIndex(RowIndex, ColumnIndex);
    // paintCells sets the selected cell's colours itself each time it draws it in normal mode, so
    // it is left out here.
    if (cellIndex != selectedCellIndex) {
			cells[cellIndex].currentBackgroundColor1 = color1;
			cells[cellIndex].currentBackgroundColor2 = color2;
		}
	}
	/********************************************************************
	 *   Set color of cells in the row: RowIndex                                    *
	 ******************************************************************/	
	private void setRowColor(byte RowIndex, int color1, int color2) {
		for (byte j = 0; j < 9; j++) {
			byte cellIndex = getCellIndex(RowIndex, j);
			// ignoring selected cell
      if (cellIndex != selectedCellIndex) {
				cells[cellIndex].currentBackgroundColor1 = color1;
        cells[cellIndex].currentBackgroundColor2 = color2;
			}
		}
	}
	/********************************************************************
	 *   Set color of cells in the column: ColumnIndex                    *
	 ******************************************************************/	
	private void setColumnColor(byte ColumnIndex, int color1, int color2) {
		for (byte i = 0; i < 9; i++) {
			byte cellIndex = getCellIndex(i, ColumnIndex);
			// ignoring selected cell
      if (cellIndex != selectedCellIndex) {
        cells[cellIndex].currentBackgroundColor1 = color1;
        cells[cellIndex].currentBackgroundColor2 = color2;
			}
		}
	}
	/********************************************************************
	 *   Set color of cells in the 3x3 square: SquareIndex          *
	 ******************************************************************/	
	private void set3x3SquareColor(byte SquareIndex, int color1, int color2) {
		// Top-left cell of the square: square 5 gives row 3, column 6.
		byte i = (byte) (3 * (SquareIndex / 3));
    byte j = (byte) (3 * (SquareIndex % 3));
    for (byte ii = i; ii < (i + 3); ii++) {
			for (byte jj = j; jj < (j + 3); jj++) {
				byte cellIndex = getCellIndex(ii, jj);
				// ignoring selected cell
        if (cellIndex != selectedCellIndex) {
          cells[cellIndex].currentBackgroundColor1 = color1;
					cells[cellIndex].currentBackgroundColor2 = color2;
				}
			}
		}
	}
	/**
	 * Converts a cell's flat index to row and column, e.g. 23 gives row 2, column 5.
	 */
	private CellIndexes getCellIndexes(Cell cell){
		return new CellIndexes(getCellRowIndex(cell.index),getCellColumnIndex(cell.index));
	}
	// location types: 1 = row, 2 = column, 3 = 3x3 square
	private void getCellIndexes(Location location,byte indexInLocation,CellIndexes cellIndexes){
		// Fills cellIndexes in place so loops can reuse one object. Inside a square the position
		// runs row-major: square 5, position 7 gives row 3+7/3 = 5 and column 6+7%3 = 7. An
		// unknown type leaves cellIndexes unchanged.
		if(1==location.type){
			cellIndexes.rowIndex=location.index;
			cellIndexes.columnIndex=indexInLocation;
		}else if(2==location.type){
			cellIndexes.rowIndex=indexInLocation;
			cellIndexes.columnIndex=location.index;
		}else if(3==location.type){
			cellIndexes.rowIndex=(byte)(3*(location.index/3)+indexInLocation/3);
			cellIndexes.columnIndex=(byte)(3*(location.index%3)+indexInLocation%3);
		}
	}
	/**
	 * Allocating variant of the method above.
	 */
	private CellIndexes getCellIndexes(Location location,byte indexInLocation){
		CellIndexes cellIndexes=new CellIndexes();	
		getCellIndexes(location,indexInLocation,cellIndexes);
		return cellIndexes;
	}
	/********************************************************************
	 *   Reset cells background colors 
	 ********************************************************************/
	private void resetCellBackgroundColors() {
		for (int i = 0; i < cells.length; i++) {
			cells[i].currentBackgroundColor1 = cells[i].originalBackgroundColor1;
			cells[i].currentBackgroundColor2 = cells[i].originalBackgroundColor2;
		}
	}
	/********************************************************************
	 *   Set colors of cells which are the reason of the entered error  *
	 ********************************************************************/
  private void highLightErrorReason(byte rowIndex,byte columnIndex,byte value) {
    // Each of the three checks colours only the unit where the value already occurs, and more than
    // one can apply. getIndexOfElement returns a position inside the unit: for a row that is the
    // other cell's column, for a column its row, and a square position is turned back into grid
    // coordinates.
    byte cellIndex;
    // invalid reason 1 : location at row
    if ((cellIndex = getIndexOfElement((byte) 1, rowIndex, value)) >= 0) {
			// highlight row
			setRowColor(rowIndex, locationIndicatorColor1, locationIndicatorColor2);
			// set both cell colors
			setCellColor(rowIndex, columnIndex, conflictIndicatorColor1,conflictIndicatorColor2);
      setCellColor(rowIndex, cellIndex, conflictIndicatorColor1, conflictIndicatorColor2);
    }
    // invalid reason 2 : location at column
    if ((cellIndex = getIndexOfElement((byte) 2, columnIndex, value)) >= 0) {
			// highlight column
			setColumnColor(columnIndex, locationIndicatorColor1,locationIndicatorColor2);
			// set both cell colors
			setCellColor(rowIndex, columnIndex, conflictIndicatorColor1,conflictIndicatorColor2);
			setCellColor(cellIndex, columnIndex, conflictIndicatorColor1,conflictIndicatorColor2);
		}
		// invalid reason 3 : location at square
		byte squareIndex = get3x3SquareIndex(rowIndex,columnIndex);
		if ((cellIndex = getIndexOfElement((byte) 3, squareIndex, value)) >= 0) {
			set3x3SquareColor(squareIndex, locationIndicatorColor1,locationIndicatorColor2);
			setCellColor(rowIndex, columnIndex, conflictIndicatorColor1,conflictIndicatorColor2);
			CellIndexes cellIndexes=getCellIndexes(new Location((byte) 3, squareIndex),cellIndex);
			setCellColor(cellIndexes.rowIndex,cellIndexes.columnIndex, conflictIndicatorColor1,conflictIndicatorColor2);
		}
		setMessage("Неверная позиция!");
    errorReasonHighlighted = true;
  }

  /**
   * Cells are stored row-major, so 40 gives row 4 and column 4, and 80 gives 8 and 8.
   */
  byte getCellRowIndex(byte CellIndex) {
    return (byte) (CellIndex / 9);
  }

  byte getCellColumnIndex(byte CellIndex) {
    return (byte) (CellIndex % 9);
  }

  /**
   * Inverse of the two methods above; row 8, column 8 gives 80, which still fits a byte.
   */
  private byte getCellIndex(byte RowIndex, byte ColumnIndex) {
    return (byte) (RowIndex * 9 + ColumnIndex);
  }

  private Cell getCell(byte RowIndex, byte ColumnIndex) {
    return cells[getCellIndex(RowIndex, ColumnIndex)];
  }
  /************************************
   * Get SquareIndex from RowIndex and *
   * ColumnIndex                       *
    ************************************/
  public byte get3x3SquareIndex(byte RowIndex, byte ColumnIndex) {
		// Returns -1 for coordinates outside 0 to 8; otherwise squares are numbered row-major,
		// e.g. row 4, column 7 gives 3*1+2 = 5.
		if ((RowIndex < 0) || (RowIndex >= 9) || (ColumnIndex < 0) || ((ColumnIndex >= 9))) return -1;
		return (byte) (3 * (RowIndex / 3) + ColumnIndex / 3);
	}
	/**************************************************************************
	 *                          User Interface Drawing                        *
	 **************************************************************************/
	/**************************************************
	 *    Title Bar                                         *
	 **************************************************/ 
	private void paintTitlebar(Graphics g){
		// The title text is aligned with the grid's left edge and centred vertically in the bar,
		// drawn twice: a shadow offset by one pixel, then the text.
		Util.fillRect(g,titleBarRect.x, titleBarRect.y, titleBarRect.width,titleBarRect.height, titleBarColor, 1);
		int titleBarTextHeight = titleBarFont.getHeight();
		int x = cellsRect.x;
		int y = titleBarRect.y +(titleBarRect.height-titleBarTextHeight)/2;
		g.setFont(titleBarFont);
		g.setColor(statusBarMessageShadowColor);
		g.drawString(titleBarText,x+1,y+1,Graphics.LEFT|Graphics.TOP);
		g.setColor(statusBarMessageColor);
    g.drawString(titleBarText,x,y,Graphics.LEFT|Graphics.TOP);
	}
	private void paintBackground(Graphics g){
		g.setColor(backgroundColor);
		g.fillRect(0,0,width,height);
	}
	/**************************************************
	 *   Draw cells                                         *
	 **************************************************/
	private void paintCells(Graphics g) {
		// The grid rectangle is filled with the menu bar colour first; it shows through the gaps
		// left between cells by calculatePosOfCells.
		g.setColor(menuBar.backgroundColor);
		g.fillRect(cellsRect.x, cellsRect.y, cellsRect.width,cellsRect.height);
		for (int i = 0; i < cells.length; i++) {
			// empty cells (type 0) and, unless details are shown, tested cells (type 4) are painted without value
			cells[i].paint(g, (cells[i].type!=0) && (showSolvingProgressDetails||cells[i].type!=4));
		}
		// The selected cell is painted again last with the selection colours and a double border,
		// so it sits above its neighbours; this only happens while input is enabled in normal
		// mode.
		if ((selectedCellIndex >= 0) && (inputEnabled) && (viewMode == VIEW_MODE_NORMAL)){
			cells[selectedCellIndex].currentBackgroundColor1 = selectedCellBackgroundColor1;
			cells[selectedCellIndex].currentBackgroundColor2 = selectedCellBackgroundColor2;
			cells[selectedCellIndex].paintBackground(g);
			cells[selectedCellIndex].paintForeground(g);
			//Draw Cell Border
			g.setColor(menuBar.backgroundColor);
			// The rectangles lie 2 and 3 pixels outside the cell; since drawRect spans width+1
			// pixels, sizes size+3 and size+5 end the same distance outside on the far side.
			g.drawRect(cells[selectedCellIndex].x-2, cells[selectedCellIndex].y-2,Cell.getSize()+3,Cell.getSize()+3);
			g.drawRect(cells[selectedCellIndex].x-3, cells[selectedCellIndex].y-3,Cell.getSize()+5,Cell.getSize()+5);			
		}
	}
	/**************************************************
	 *    Progress bar                                    *
	 **************************************************/
	private void paintProgressBar(Graphics g){
		// The strip above the menu bar is split at progressValue: for width 240 and 0.25, the
		// first 60 pixels get progressBarColor2 and the other 180 progressBarColor1.
		int progressWidth=(int)(width*progressValue);
		g.setColor(progressBarColor2);
		g.fillRect(0,height-menuBar.height-statusBarHeight,progressWidth,statusBarHeight);
		g.setColor(progressBarColor1);
		g.fillRect(progressWidth,height-menuBar.height-statusBarHeight,width-progressWidth,statusBarHeight);		
	}
	/**************************************************
	 *               Draw status bar                      *
	 **************************************************/
	private void paintStatusBar(Graphics g) {
		paintProgressBar(g);
		if (statusBarMessageText != null) {
			g.setFont(messageFont);
			// Centred horizontally; with the BOTTOM anchor the text ends statusBarVerticalInset
			// pixels above the menu bar.
			int x = (width-messageFont.stringWidth(statusBarMessageText))/2;
			int y = height-menuBar.height-statusBarVerticalInset;
			g.setColor(statusBarMessageShadowColor);
			g.drawString(statusBarMessageText,x+1,y+1,Graphics.LEFT|Graphics.BOTTOM);
			g.setColor(statusBarMessageColor);
			g.drawString(statusBarMessageText,x,y,Graphics.LEFT|Graphics.BOTTOM);
			// draw navigate triangles
			if (viewMode == VIEW_MODE_RESULT && solutionCounter > 1) {
				// The arrows hint that left and right step through solutions and only appear with
				// more than one. With width 240 and text width 100, x1 = 70-4 = 66 and x2 =
				// 240-70+4 = 174, and each triangle reaches statusBarHeight/3 pixels outward.
				int leftGap = 4;
				int rightGap = 4;
				int textWidth = messageFont.stringWidth(statusBarMessageText);
				int x1 = (width - textWidth) / 2 - leftGap;
				int x2 = width - (width - textWidth) / 2 + rightGap;
				int y1 = height - menuBar.height - statusBarHeight / 2;
				int d3=statusBarHeight / 3;
				g.setColor(resultNavigationKeyColor);
				g.fillTriangle(x1-d3, y1, x1, y1-d3/2, x1, y1+d3/2);
				g.fillTriangle(x2+d3, y1, x2, y1+d3/2, x2, y1-d3/2);
			}
		}
	}
	/**************************************************
	 *               Draw status menuBar                 *
	 **************************************************/
	private void paintMenuBar(Graphics g){
			menuBar.paint(g);
	}
	
	private void paintConfirmMessage(Graphics g){
			alert.paint(g);
	}
	private void paintAboutScreen(Graphics g){
			aboutScreen.paint(g);
	}
	/**
	 * Layers are drawn bottom to top, so the alert and then the menu bar cover everything else;
	 * while the about screen is visible nothing else is drawn.
	 */
	public synchronized void paint(Graphics g){
		if(!aboutScreen.isVisible()){
			paintBackground(g);
			paintTitlebar(g);
			paintCells(g);
			paintStatusBar(g);
			paintConfirmMessage(g);
			paintMenuBar(g);
		}else paintAboutScreen(g);
	}
	/**
	 * Redraws only the status bar strip and asks to repaint just that region. The alert and menu
	 * bar are drawn again on top in case they overlap it.
	 */
	private synchronized void repaintProgressBar(){
		// Used by the solver for progress-only updates, so it avoids redrawing the 81 cells.
		Graphics g=getGraphics();
		paintStatusBar(g);
		paintConfirmMessage(g);
		paintMenuBar(g);
		repaint(0,height-menuBar.height-statusBarHeight,width,statusBarHeight);
	}
  /**
   * Draws into the GameCanvas off-screen buffer and asks for a repaint. It can be called from the
   * solver thread as well as the UI thread, which is why it is synchronized. It does not wait for
   * the screen to be painted, as flushGraphics may, because endSolving makes the UI thread wait
   * for the solver thread.
   */
  public synchronized void repaintCanvas(){
  	paint(getGraphics());
		repaint();
	}
	/**
	 * Each cell advances Cell.getSize()+smallGap inside a 3x3 block and an extra bigGap-smallGap
	 * between blocks, after a bigGap margin. With size 20, gaps 1 and 2 and cellsRect.x 10, column
	 * 4 (block 1, offset 1) lands at 10+2+64+21 = 97.
	 */
	private void calculatePosOfCells(){
		int smallGap=cellRectSmallGapSize;
		int bigGap=cellRectBigGapSize;
		for(int i=0;i<cells.length;i++){
			cells[i].x=(short)(cellsRect.x+bigGap+((i%9)/3)*(3*(Cell.getSize()+smallGap)+(bigGap-smallGap))+(i%9)%3*(Cell.getSize()+smallGap));
			cells[i].y=(short)(cellsRect.y+bigGap+((i/9)/3)*(3*(Cell.getSize()+smallGap)+(bigGap-smallGap))+(i/9)%3*(Cell.getSize()+smallGap));
		}
	}
	/**************************************************
	 *        Handle size change                        *
	 **************************************************/
	protected void sizeChanged(int w, int h) {
		// Recomputes the whole layout from the new size: the menu bar takes heightFactor of the
		// height, the client area what is left below the title font line and above the status and
		// menu bars, and the grid the largest square that fits.
		super.sizeChanged(w, h);
		width = w;
		height = h;
		statusBarHeight=messageFont.getHeight()+2*statusBarVerticalInset;
		menuBar.height=(int)(menuBar.heightFactor*h);
		int titleBarHeight=titleBarFont.getHeight();
		clientRect=new Rectangle(leftGap,topGap+titleBarHeight,width-leftGap-rightGap,height-topGap-titleBarHeight-bottomGap
			-statusBarHeight-menuBar.height);
		// The 14 pixels match the gaps laid out by calculatePosOfCells with the current sizes: two
		// outer and two inner big gaps of 2 plus six small gaps of 1. A 238 by 250 client area
		// gives (238-14)/9 = 24 pixels per cell and a 230-pixel grid.
		Cell.setSize((short) ((Math.min(clientRect.width,clientRect.height)-6-8)/9));
		int cellsRectSize=9*(Cell.getSize())+6+8;
		// The grid is centred horizontally and placed at the bottom of the client area, leaving
		// any spare height between it and the title bar.
		cellsRect = new Rectangle(clientRect.x+(clientRect.width-cellsRectSize)/2,clientRect.y+clientRect.height-cellsRectSize,
			cellsRectSize,cellsRectSize);
		int titleBarWidth=width;
		// With titleBarWidth equal to the screen width this is (-leftGap-rightGap)/2, -1 for the
		// current gaps, so the bar starts at x = 0 and spans the full width; its height reaches
		// down to titleBarBottomGapSize above the grid.
		int titleBarLeftPadding=(width-leftGap-rightGap-titleBarWidth)/2;
		titleBarRect=new Rectangle(leftGap+titleBarLeftPadding,topGap+titleBarTopGapSize,titleBarWidth,
			cellsRect.y-titleBarBottomGapSize-topGap-titleBarTopGapSize);
		calculatePosOfCells();
	}
	/**************************************************
	 *        Select Cell                               *
	 **************************************************/
	private void selectCell(byte CellIndex) {
		selectedCellIndex = CellIndex;
	}
	/**************************************************************************
	 *              Functions to check for valid cell values                 *
	 **************************************************************************/
	private Cell[] getLocationCells(Location location) {
		// Dispatches on location type 1 row, 2 column, 3 square; the result is one of the shared
		// scratch arrays, or null for an unknown type or an index out of range.
		Cell[] locationCells=null;
		if(1==location.type){
			locationCells=getRowCells(location.index);
		}else if(2==location.type){
			locationCells=getColumnCells(location.index);
		}else if(3==location.type){
			locationCells=get3x3SquareCells(location.index);
		}
		return locationCells;
  }
  /*******************************************
   * This function returns an array holding  *
   * all values of the 9 cells in a row,     *
   * column or square (depending on TYPE).   *
    *******************************************/
  private byte[] getLocationValues(Location location) {
		// Copies into a new array, so unlike getRowValues and its siblings the result survives
		// later calls.
		Cell[] locationCells=getLocationCells(location);
		byte[] locationValues = new byte[locationCells.length];
    for (byte i = 0; i < locationValues.length; i++) {
			locationValues[i] = locationCells[i].value;
		}
    return locationValues;
  }
  /*******************************************
   * Get an array holding cells of 3x3       *
   * square with specified SquareIndex       *
    ******************************************/
  private Cell[] get3x3SquareCells(byte SquareIndex) {
		// Square indexes outside 0 to 8 give null instead of an array.
		if ((SquareIndex < 0) || (SquareIndex >= 9))
			return null;
		byte i = (byte) (3 * (SquareIndex / 3));
		byte j = (byte) (3 * (SquareIndex % 3));
		byte k = 0;
		for (byte ii = i; ii < (i + 3); ii++) {
			for (byte jj = j; jj < (j + 3); jj++) {
				squareCellsArray[k++] = getCell(ii, jj);
			}
		}
		return squareCellsArray;
	}
	/***********************************************
	 * Get an array holding all values of cells in *
	 * 3x3 square with specified SquareIndex       *
	 ***********************************************/
	public byte[] get3x3SquareValues(byte SquareIndex) {
		// Both the cells and the values come from shared buffers, so the result holds only until
		// the next call of the same kind.
		Cell[] square3x3Cells = get3x3SquareCells(SquareIndex);
		for (byte i = 0; i < squareValuesArray.length; i++) {
			squareValuesArray[i] = square3x3Cells[i].value;
		}
		return squareValuesArray;
	}
	/***************************************************
	 * Set cells in square with specified SquareIndex  *
	 * to corresponding value in specified            *
	 * SquareValues[] array                            *
	 * ************************************************/
	public void set3x3SquareValues(byte SquareIndex, byte[] SquareValues) {
		// SquareValues must hold at least nine values, in the square's row-major order.
		Cell[] square3x3Cells = get3x3SquareCells(SquareIndex);
		for (byte i = 0; i < square3x3Cells.length; i++) {
			square3x3Cells[i].value = SquareValues[i];
		}
	}
	/**********************************
	 * Get Cells at row RowIndex      *
	 **********************************/
	private Cell[] getRowCells(byte RowIndex) {
		// Row indexes outside 0 to 8 give null; otherwise the shared rowCellsArray is filled left
		// to right.
		if ((RowIndex < 0) || (RowIndex >= 9))
			return null;
		for (byte j = 0; j < 9; j++) {
			rowCellsArray[j] = getCell(RowIndex, j);
		}
		return rowCellsArray;
	}
	/**********************************
	 * Get Row Values                 *
	 **********************************/
	public byte[] getRowValues(byte RowIndex) {
		// Returns the shared rowValuesArray, overwritten by the next call.
		Cell[] rowCells = getRowCells(RowIndex);
		for (byte i = 0; i < rowValuesArray.length; i++) {
			rowValuesArray[i] = rowCells[i].value;
		}
		return rowValuesArray;
	}
	/**********************************
	 * Set Row Values                 *
	 **********************************/
	public void setRowValues(byte RowIndex, byte[] CellsValues) {
		// CellsValues must hold at least nine values; they are written without a validity check.
		Cell[] rowCells = getRowCells(RowIndex);
		for (byte i = 0; i < rowCells.length; i++) {
			rowCells[i].value = CellsValues[i];
		}
	}
	/**********************************
	 * Get Cells at column ColumnIndex*
	 **********************************/
  private Cell[] getColumnCells(byte ColumnIndex) {
    // Column indexes outside 0 to 8 give null; otherwise the shared columnCellsArray is filled top
    // to bottom.
    if ((ColumnIndex < 0) || (ColumnIndex >= 9)) {
      return null;
    }
    for (byte i = 0; i < 9; i++) {
      columnCellsArray[i] = getCell(i, ColumnIndex);
    }
    return columnCellsArray;
  }

  /*******************************************
   * Get an array holding all values of cells *
   * in the column:ColumnIndex.               *
    *******************************************/
  public byte[] getColumnValues(byte ColumnIndex) {
    // Returns the shared columnValuesArray, overwritten by the next call.
    Cell[] columnCells = getColumnCells(ColumnIndex);
    for (byte i = 0; i < columnValuesArray.length; i++) {
      columnValuesArray[i] = columnCells[i].value;
    }
    return columnValuesArray;
  }
  /************************************
	 *  Set values of cells in a column *
	 *  with their index ColumnIndex    *
  ************************************/
	public void setColumnValues(byte ColumnIndex, byte[] CellsValues) {
		// CellsValues must hold at least nine values, top to bottom, written without a validity
		// check.
		Cell[] columnCells = getColumnCells(ColumnIndex);
		for (byte i = 0; i < columnCells.length; i++) {
			columnCells[i].value = CellsValues[i];
		}
	}
	
	/**
	 * True only when all 81 cells are non-zero; it tests filling, not whether the digits fit.
	 */
	public boolean isCompleted() {
		for (byte i = 0; i < cells.length; i++) {
			if (cells[i].value == 0){
				return false;
			}
		}
		return true;
	}
	
	private void setMessage(String message){
		statusBarMessageText =message;
	}
	private void indicateInvalidValue(byte rowIndex,byte columnIndex,byte invalidValue){
		highLightErrorReason(rowIndex,columnIndex,invalidValue);
		setMessage("Неверная позиция!");
	}

	/**
	 * Writes the value only if it fits; the colour tells who placed it, enteredNumbersColor for
	 * the user and determinedNumbersColor for the solver. On a conflict nothing is written and the
	 * conflicting cells are highlighted.
	 */
	public boolean setCellValue(byte rowIndex, byte columnIndex, byte newValue,boolean entered) {
		if (isAValidNumber(rowIndex, columnIndex, newValue)) {
			if(entered)getCell(rowIndex,columnIndex).currentForegroundColor=enteredNumbersColor;
			else getCell(rowIndex,columnIndex).currentForegroundColor=determinedNumbersColor;
			getCell(rowIndex,columnIndex).value = newValue;
			return true;
		}
		indicateInvalidValue(rowIndex,columnIndex,newValue);
		return false;
	}

  /**
   * This function searches the location of the given type (1 = row, 2 = column,
   * 3 = 3x3 square) with the given index for a cell whose value equals value.
   * It returns the index of that cell within the location from 0 to 8 if it
   * exists, otherwise it returns -1.
   */
  private byte getIndexOfElement(byte type, byte index, byte value) {
    // For type 3 the position maps row-major into the square: square 4, position 5 reads row 3+1 =
    // 4, column 3+2 = 5.
    byte cellValue = 0;
    for (byte i = 0; i < 9; i++) {
      switch (type) {
        case 1:
          cellValue = getCell(index, i).value;
          break;
        case 2:
          cellValue = getCell(i, index).value;
          break;
        case 3:
          byte i1,  j1;
          i1 = (byte) (3 * (index / 3));
          j1 = (byte) (3 * (index % 3));
          cellValue = getCell((byte) (i1 + i / 3), (byte) (j1 + i % 3)).value;
          break;
      }
      if (cellValue == value) {
        return i;
      }
    }
    return -1;
  }
  /**
   * This function returns true when the value is allowed to be put in the cell
   * at position (rowIndex,columnIndex).
   */
  public boolean isAValidNumber(byte rowIndex, byte columnIndex, byte value) {
    // Zero clears a cell and is always allowed. A value the cell already holds is allowed too, so
    // its own copy is not a conflict; otherwise e.g. 5 at row 0, column 0 is refused if any cell
    // of row 0, column 0 or square 0 holds 5.
    if (value == 0) {
      return true;
    }
    byte squareIndex = get3x3SquareIndex(rowIndex,columnIndex);
    if ((getCell(rowIndex, columnIndex).value != value) && ((getIndexOfElement((byte) 1, rowIndex, value) >= 0) || (getIndexOfElement((byte) 2, columnIndex, value) >= 0) || (getIndexOfElement((byte) 3, squareIndex,value) >= 0))) {
      return false;
    }
    return true;
  }
	/**
	 * Set the selected cell value, return true if succeeds, otherwise it returns false
	 * @param value
	 */
	public boolean setSelectedCellValue(byte value) {
		// With no selection the method reports success without writing anything.
		if (selectedCellIndex >= 0) {
			Cell cell = cells[selectedCellIndex];
			CellIndexes cellIndexes=getCellIndexes(cell);
			boolean isSet=setCellValue(cellIndexes.rowIndex,cellIndexes.columnIndex,value,true);
			if(isSet){
				// After a successful write the possible values of the cell's row, column and
				// square neighbours are recomputed, and the type follows the value: 1 for an
				// entered digit, 0 when cleared.
				calculatePossibleValues(selectedCellIndex);
				if(value>0){
					cell.type=1;// entered
					cell.currentForegroundColor=enteredNumbersColor;
				}else cell.type=0;// empty
			}
      return isSet;
    }
    return true;
  }

	/**
	 * Destroying the app is handed to the parent midlet; a state-change exception is only printed.
	 */
	private void exit(){
		try{
			parentMidlet.destroyApp(true);
		}catch(MIDletStateChangeException e){
			e.printStackTrace();
		}
	}
	private void leftKeyPressed(){
		isKeyDown[KEY_LEFT]=true;
		if (viewMode == VIEW_MODE_RESULT) {
			// Wraps both ways: with 5 solutions, left from 0 goes to (0-1+5)%5 = 4. The viewer
			// thread is started so that holding the key keeps stepping.
			currentResultViewIndex=(currentResultViewIndex-resultsViewHorizontalIncrementValue+solutionCounter)%solutionCounter;
			showCurrentResult();
			startViewingResults();
		} else if (viewMode == VIEW_MODE_NORMAL) {
			// Moves one cell back in reading order, wrapping from 0 to 80. Any move resets the
			// right soft key to Solve unless the grid is full.
			selectCell((byte)((selectedCellIndex - 1 + 81) % 81));
			if (!isCompleted())
				rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
		}
	}
	private void rightKeyPressed(){
		isKeyDown[KEY_RIGHT]=true;
		if (viewMode == VIEW_MODE_RESULT) {
			currentResultViewIndex = (currentResultViewIndex+resultsViewHorizontalIncrementValue)% solutionCounter;
			showCurrentResult();
			startViewingResults();
		} else if (viewMode == VIEW_MODE_NORMAL) {
			// Moves one cell forward, wrapping from 80 to 0.
			selectCell((byte)((selectedCellIndex + 1+81) %81 ));
			if (!isCompleted())
				rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
		}
	}
	private void upKeyPressed(){
		isKeyDown[KEY_UP]=true;
		if (viewMode == VIEW_MODE_RESULT) {
			// Up adds 10 solutions, e.g. index 7 of 12 goes to 17%12 = 5.
			currentResultViewIndex=(currentResultViewIndex+resultsViewVerticalIncrementValue)%solutionCounter;
			showCurrentResult();
			startViewingResults();
		} else if (viewMode == VIEW_MODE_NORMAL) {
			byte index;
			// Moves one row up; from the top row the index gains 80 rather than 81, so cell 3
			// gives -6+80 = 74, one column to the left in the bottom row, and cell 0 goes to 80.
			if(selectedCellIndex==0)index=80;
			else {
				index=(byte)(selectedCellIndex-9);
				if(index<0)index+=80;
			}
			selectCell(index);
			if(!isCompleted()) rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
		}else if(viewMode==VIEW_MODE_MENU){
			// In the menu, up calls IncreaseCurrentMenuItemIndex and down
			// DecreaseCurrentMenuItemIndex on the open menu.
			menuBar.getOpenMenu().IncreaseCurrentMenuItemIndex();
			repaintCanvas();
		}
	}
	private void downKeyPressed(){
		isKeyDown[KEY_DOWN]=true;
		if (viewMode == VIEW_MODE_RESULT) {
			// With fewer than 10 solutions the sum can still be negative and Java's % keeps the
			// sign, so the next line wraps again: index 2 of 5 gives -3, then (-3+5)%5 = 2.
			currentResultViewIndex=(currentResultViewIndex-resultsViewVerticalIncrementValue+solutionCounter)%solutionCounter;
			if(currentResultViewIndex<0)currentResultViewIndex=(currentResultViewIndex+solutionCounter)%solutionCounter;
			showCurrentResult();
			startViewingResults();
		} else if (viewMode == VIEW_MODE_NORMAL) {
			byte index;
			// Moves one row down; past the bottom the index loses 80, so cell 75 gives 84-80 = 4,
			// one column to the right in the top row, and cell 80 goes to 0.
			if(selectedCellIndex==80)index=0;
			else{
				index=(byte)(selectedCellIndex+9);
				if(index>80)index-=80;
			}
			selectCell(index);
			if(!isCompleted())rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
		}else if(viewMode==VIEW_MODE_MENU){
			menuBar.getOpenMenu().DecreaseCurrentMenuItemIndex();
			repaintCanvas();
		}
	}
	/**
	 * Lists the selected cell's possible values in the status bar separated by commas, e.g. 1, 4,
	 * 7; an empty list leaves an empty message.
	 */
	private void showPossibleValues() {
		if (selectedCellIndex >= 0) {
			Cell cell = cells[selectedCellIndex];
			String m = new String();
			Vector v = cell.getPossibleValues();
      int n = v.size();
      for (int i = 0; i < n; i++) {
				m += String.valueOf(v.elementAt(i));
        if (i < (n - 1)) {
					m += ", ";
				}
			}
			setMessage(m);
		}
	}
	/**
	 * paintCells and check read this flag: tested values are only drawn, and the whole grid only
	 * repainted during the search, while it is on.
	 */
	private void toggleSolvingProgressDetailsShowingStatus() {
		showSolvingProgressDetails = !showSolvingProgressDetails;
		repaintCanvas();
	}
	protected void keyPressed(int keyCode) {
		// While the about screen is shown only the two soft keys do anything, and both just close
		// it.
		if(aboutScreen.isVisible()){
			if((keyCode==KEY_SOFT1)||(keyCode==KEY_SOFT2)){
				hideAboutScreen();
				repaintCanvas();
			}
			return;
		}
		// Colours and the normal-mode message are cleared at the start of each accepted key, so a
		// highlight lasts until the next press.
		if (!errorReasonHighlighted&&inputEnabled) {
			resetCellBackgroundColors(); // reset cell colors
			if(viewMode==VIEW_MODE_NORMAL)setMessage(null);
		}
		// Number keys 4, 6, 2 and 8 may also map to game actions; excluding them keeps those keys
		// as digits.
		if ((getGameAction(keyCode) == Canvas.LEFT) && (keyCode!= Canvas.KEY_NUM4)) {												// LEFT
			leftKeyPressed();
		}else if((getGameAction(keyCode) == Canvas.RIGHT)&&(keyCode != Canvas.KEY_NUM6)) {										// RIGHT
			rightKeyPressed();
		}else if ((getGameAction(keyCode) == Canvas.UP) && (keyCode!= Canvas.KEY_NUM2)) {											// UP
    	upKeyPressed();
    } else if ((getGameAction(keyCode) == Canvas.DOWN)&&(keyCode != Canvas.KEY_NUM8)) {										// DOWN
			downKeyPressed();
		} else if (keyCode == (Canvas.KEY_POUND)) {
			// Enable/Disable Solving Progress Showing
			toggleSolvingProgressDetailsShowingStatus();
		} else if (keyCode == Canvas.KEY_STAR) {
			if (inputEnabled && viewMode == VIEW_MODE_NORMAL) showPossibleValues();
		} else if ((keyCode >= Canvas.KEY_NUM1) && (keyCode <= Canvas.KEY_NUM9)) {
			// keyCode - KEY_NUM0 gives the digit because MIDP numeric key codes are consecutive.
			// After a valid digit the labels offer Back with a success message when the grid is
			// full, and Solve otherwise.
			if (inputEnabled && viewMode == VIEW_MODE_NORMAL&&setSelectedCellValue((byte) (keyCode - Canvas.KEY_NUM0))) {
				if (isCompleted()) {
					rightMenu.text = StringResources.COMMAND_BACK_TEXT;
					solveMenuItem.text = StringResources.COMMAND_BACK_TEXT;
					setMessage(StringResources.PROBLEM_SOLVED_SUCCESSFULLY);
				} else {
					rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
					solveMenuItem.text = StringResources.COMMAND_SOLVE_TEXT;					
				}
			}
		}else if((keyCode==Canvas.KEY_NUM0)||(keyCode==KEY_CLEAR)){
			if ((inputEnabled) && (viewMode == VIEW_MODE_NORMAL)) {
				setSelectedCellValue((byte)0);
				rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
				solveMenuItem.text = StringResources.COMMAND_SOLVE_TEXT;
				setMessage(null);
			}
		}else if(keyCode==KEY_SOFT1){
			softKey1Pressed();
		}else if(keyCode==KEY_SOFT2){
			softKey2Pressed();
		}
		else if(keyCode==KEY_MIDDLE){
			if(leftMenu.isOpened){				
				softKey1Pressed();
			}else if(rightMenu.isOpened){
				softKey2Pressed();
			}
		}
		// The flag only matters within one key event. The highlight it guards stays on screen
		// until the next press resets the colours at the top of this method.
		if(errorReasonHighlighted)errorReasonHighlighted=false;
		// No repaint while input is disabled; during a search the solver repaints, and showAlert
		// repaints for itself.
		if(inputEnabled)repaintCanvas();
	}
	/**
	 * Mirrors keyPressed's tests so only arrow keys clear their isKeyDown flag, which ends fast
	 * result navigation.
	 */
	protected void keyReleased(int keyCode){
		
		if ( (getGameAction(keyCode) == Canvas.LEFT)&&(keyCode!= Canvas.KEY_NUM4)) {
			isKeyDown[KEY_LEFT]=false;
		}
    else if ((getGameAction(keyCode) == Canvas.RIGHT)&&(keyCode!= Canvas.KEY_NUM6)) {
			isKeyDown[KEY_RIGHT]=false;
		}
		else if ((getGameAction(keyCode) == Canvas.UP)&&(keyCode!= Canvas.KEY_NUM2)) {
			isKeyDown[KEY_UP]=false;
		}
    else if ((getGameAction(keyCode) == Canvas.DOWN)&&(keyCode!= Canvas.KEY_NUM8)) {
			isKeyDown[KEY_DOWN]=false;
		}
	}
	/**
	 * Fills cellsValuesCopy, the snapshot areValuesEqual compares against.
	 */
	private void getCellsValuesCopy() {
    for (byte i = 0; i < cells.length; i++) {
      cellsValuesCopy[i] = cells[i].value;
    }
  }
  /**
   * Counts the empty cells of the location where value fits; solveDeterminableCells places a value
   * only when this count is 1.
   */
  private int getLocationValidPositionsNo(Location location, byte value) {
    byte number = 0;
    byte[] values = getLocationValues(location);
    CellIndexes cellIndexes=new CellIndexes();
		for (byte i = 0; i < values.length; i++) {
			getCellIndexes(location,i,cellIndexes);
			if ((cells[getCellIndex(cellIndexes.rowIndex, cellIndexes.columnIndex)]
				.value == 0)&& (isAValidNumber(cellIndexes.rowIndex, cellIndexes.columnIndex, value))) {
          number++;
      }
    }
    return number;
  }
	/**
	 * Steps through the 27 units in the order rows 0-8, columns 0-8, squares 0-8, and returns
	 * false after square 8. current and next may be the same object, as in solveDeterminableCells.
	 */
	private boolean getNextLocation(Location current,Location next){
		if(current.index<8){
			next.type=current.type;
			next.index=(byte)(current.index+1);
		}else if(1==current.type){
			next.type=2;
			next.index=0;
		}else if(2==current.type){
			next.type=3;
			next.index=0;
		}else if(3==current.type){
			return false;
		}
		return true;
	}
	/**
	 * Compares all 81 entries, so both arguments must cover the full grid.
	 */
	private boolean areValuesEqual(byte[] values,Cell[] cells){
		for (byte i = 0; i < 9*9; i++) {
			if (values[i] != cells[i].value) {
				return false;
			}
		}
		return true;
	}
  /*************************************************************
   * This function solves sudoku problem in the cell array     *
   * which has values already entered by check for single value*
   * in each cell in each row,column,3x3 square.               *
   *************************************************************/
	private boolean solveDeterminableCells() {
		// Returns true once the grid is complete and false as soon as a full pass over all 27
		// units changes nothing. Within a unit a value goes to position j when that cell is empty,
		// the value fits there and no other empty cell of the unit can take it; each placement
		// recomputes the neighbours' possible values and is recorded as determined.
		Location location=new Location();
		CellIndexes cellIndexes=new CellIndexes();
		while (!isCompleted()) {
			location.type=1;
			location.index=0;
			// Snapshot taken before the pass, so areValuesEqual can tell whether the pass placed
			// anything.
			getCellsValuesCopy();
			do{
				for(byte j=0;j<9;j++){
					// The coordinates are fetched once per position, but the cell's value is
					// tested again for every candidate because an earlier candidate may just have
					// filled it.
					cellIndexes=getCellIndexes(location,j);
					for(byte i=1;i<=9;i++){
						Cell cell=getCell(cellIndexes.rowIndex,cellIndexes.columnIndex);
						if ((cell.value == 0)&&(isAValidNumber(cellIndexes.rowIndex, cellIndexes.columnIndex, i))&&
						(1==getLocationValidPositionsNo(location, i))) {
							if(setCellValue(cellIndexes.rowIndex,cellIndexes.columnIndex,i,false)){
								calculatePossibleValues(cell.index);
								storeDeterminedValue(cell.index);
							}
						}
					}
				}
			}while(getNextLocation(location,location));
			if(areValuesEqual(cellsValuesCopy,cells)){
				return false;
			}
		}
		return true;
	}
		/**
		 * Recalculates the possible values of the cells sharing a row, column or
		 * 3x3 square with the cell at cellIndex, or of all cells if cellIndex is -1.
		 * @param cellIndex
		 */
	private void calculatePossibleValues(byte cellIndex){
		// Neighbours share a row, column or square with cellIndex; with -1 all 81 cells qualify
		// and the coordinate work is skipped. For cell 40 (row 4, column 4, square 4) 21 cells are
		// recomputed, itself included.
		byte r1=0,c1=0,s1=0,r2=0,c2=0,s2=0;
		if(cellIndex!=-1){
			r1=getCellRowIndex(cellIndex);
			c1=getCellColumnIndex(cellIndex);
			s1=get3x3SquareIndex(r1,c1);
		}
		for(byte i=0;i<cells.length;i++){
			if(cellIndex!=-1){
				r2=getCellRowIndex(i);
				c2=getCellColumnIndex(i);
				s2=get3x3SquareIndex(r2,c2);
			}
			if(cellIndex==-1||(cellIndex!=-1&&((r1==r2)||(c1==c2)||(s1==s2)))){
				cells[i].calculatePossibleValues();
			}
		}
	}
	/**
	 * Collects the zero-valued cells in grid order and also keeps them in the emptyCells field.
	 */
	private Cell[] getEmptyCells(){
		Vector v=new Vector();
		for(int i=0;i<cells.length;i++){
			if(cells[i].value==0)v.addElement(cells[i]);
		}
		emptyCells=new Cell[v.size()];
		v.copyInto(emptyCells);
		return emptyCells;
	}
	/**
	 * Snapshot and restore of the values of the given cells, index by index; check uses the pair
	 * around each candidate.
	 */
	private byte[] getCellsValues(Cell[] emptyCells){
		byte[] values=new byte[emptyCells.length];
		for(int i=0;i<values.length;i++)values[i]=emptyCells[i].value;
		return values;	
	}
	private void setCellsValues(Cell[] emptyCells,byte[] values){
		for(int i=0;i<values.length;i++)emptyCells[i].setValue(values[i]);
	}
	/**
	 * Product of the possible-value counts of cells s onward, i.e. the number of leaves under one
	 * choice at s-1, kept as a double because the product can exceed int range. Counts 2, 3 and 2
	 * give 12 from 0; a rejected value at cell 0 skips 3*2 = 6. Past the end it is 1.
	 */
	private double calculateNumOfStatuses(Cell[] emptyCells,int s){
		double num=1;
		for(int i=s;i<emptyCells.length;i++){
			num*=emptyCells[i].possibleValues.size();
		}
		return num;
	}
	/**
	 * Backtracking over emptyCells from position s. It tries every possible value that still fits,
	 * recurses to the next cell, and restores the cells after each try. Reaching the last cell
	 * with a fitting value counts as one solution. When solverThreadCanceled is set, every pending
	 * call returns at once, so the whole recursion unwinds.
	 */
	private int check(Cell[] emptyCells,int s){ if(solverThreadCanceled)return solutionCounter;
		Cell cell=emptyCells[s];
		int num=emptyCells.length;
		Vector values=cell.getPossibleValues();
		int valuesNum=values.size();
		CellIndexes cellIndexes=getCellIndexes(cell);
		// Marked as testing, so paintCells hides its value unless details are shown.
		cell.type=4;// testing
		byte[] currentValues;
		for(int i=0;i<valuesNum;i++){
			byte value=((Byte)values.elementAt(i)).byteValue();
			if(isAValidNumber(cellIndexes.rowIndex,cellIndexes.columnIndex,value)){
				// Snapshot of every empty cell's value before the try, because the recursion below
				// overwrites later cells. setCellsValues puts them back so the next candidate starts
				// from the same state.
				currentValues=getCellsValues(emptyCells);
				cell.currentForegroundColor=testingNumbersColor;cell.setValue(value);
				// At the last empty cell a fitting value completes the grid: one leaf is counted,
				// the solution stored and the screen repainted.
				if(s==num-1){numOfStatusesChecked++;
					solutionFound();
					repaintCanvas();
					lastSolutionShowTime=System.currentTimeMillis();
				}else {
					check(emptyCells,s+1);
				}
				setCellsValues(emptyCells,currentValues);
			}else numOfStatusesChecked+=calculateNumOfStatuses(emptyCells,s+1);
			// A rejected value skips its whole subtree at once, so progress reaches 1 when the
			// search ends. Full repaints are time-limited and only made with details on; otherwise
			// just the status bar is redrawn each time progress rises by a percent.
			progressValue=numOfStatusesChecked/numOfStatusesMustCheck;
			if(showSolvingProgressDetails&&(System.currentTimeMillis()-lastSolutionShowTime)>=solvingProgressShowTimeInterval){
				repaintCanvas();
				lastSolutionShowTime=System.currentTimeMillis();	
			}else if(progressValue-lastProgressValue>=solvingProgressShowValueInterval){
				repaintProgressBar();
				lastProgressValue=progressValue;
			}
		}
		return solutionCounter;	
	}
	private int check(Cell[] emptyCells){
		// Must be set before the search starts, since check(emptyCells, s) divides by it for every
		// progress update. The last drawn value starts again from 0 for each search.
		numOfStatusesMustCheck=calculateNumOfStatuses(emptyCells,0);
		numOfStatusesChecked=0;
		lastProgressValue=0;
		return check(emptyCells,0);
	}
	/**
	 * Packs a cell into one short as index*16 plus value, the value taking the low four bits: cell
	 * 20 holding 7 gives 327, and 327>>4 = 20, 327&15 = 7 decode it in the restore methods.
	 */
	private short getCellInfoCode(byte index){
		return (short)((index<<4)+cells[index].value);
	}
	/**
	 * Copies the current empty-cell values as one solution, in emptyCells order, and marks those
	 * cells solved. Does nothing when the deterministic pass solved the grid and emptyCells is
	 * null.
	 */
	private void storeSolvedValues(){
		if(emptyCells!=null){
			byte[] values=new byte[emptyCells.length];
			for(byte i=0;i<emptyCells.length;i++){
				values[i]=emptyCells[i].value;
				emptyCells[i].type=3;// solved
			}
			solvedValuesCollections.addElement(values);
		}
	}
	/**
	 * Marks the cell determined and records its code so the result view can redraw it in the
	 * determined colour.
	 */
	private void storeDeterminedValue(byte valueIndex){
		cells[valueIndex].type=2;// determined
		short cellInfoCode=getCellInfoCode(valueIndex);
		determinedValues.addElement(new Short(cellInfoCode));
	}
	/**
	 * Marks each non-empty cell as entered and records its code; solve runs it before the
	 * deterministic pass, so only the user's digits are recorded here.
	 */
	private void storeEnteredValues(){
		for(byte i=0;i<cells.length;i++){
			if(cells[i].value>0){
				cells[i].type=1;// entered
				short cellInfoCode=getCellInfoCode(i);
				enteredValues.addElement(new Short(cellInfoCode));
			}
		}
	}
	/**
	 * The message ends with the running count, with the plural suffix from 2 on.
	 */
	private void solutionFound(){
		solutionCounter++;
		storeSolvedValues();
		setMessage(StringResources.SOLVING+" [ "+solutionCounter+" "+(StringResources.SOLUTION+(solutionCounter>1?StringResources.S:""))+" ]");
	}
	/**
	 * This function returns whether a problem is solvable or not by checking 
	 * for cells that contain no possible value
	 */
	private boolean isSolvable() {
		// Reads each cell's possibleValues as left by the latest calculatePossibleValues calls;
		// solve runs this before recalculating them.
		for (byte i = 0; i < cells.length; i++) {
			if (cells[i].possibleValues.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Gives every filled cell the entered colour before a search starts.
	 */
	private void indicateEnteredNumbers() {
		for (byte i = 0; i < cells.length; i++) {
			if (cells[i].value > 0) {
				cells[i].currentForegroundColor=enteredNumbersColor;
			}
		}
	}
	/**
	 * This function solves the problem and returns the number of solutions.
	 */
	public int solve() {
		// Clears the stored results, records the user's digits, recomputes all possible values,
		// then runs the deterministic pass. A grid it completes counts as one solution with no
		// stored array; otherwise backtracking continues over the cells it left empty. An
		// unsolvable start returns 0 with the stored lists untouched.
		solutionCounter=0;
		emptyCells=null;
		indicateEnteredNumbers();
		if (!isSolvable()) {
			return 0;
		}
			enteredValues.removeAllElements();
			determinedValues.removeAllElements();
			solvedValuesCollections.removeAllElements();
			storeEnteredValues();
			calculatePossibleValues((byte)-1);
			if (!solveDeterminableCells()) {
				repaintCanvas();
				emptyCells = getEmptyCells();
			}else{
				solutionFound();
				repaintCanvas();
				return solutionCounter;
			}
		return check(emptyCells);
	}
	/**
	 * Disables input and relabels the keys first so the change shows at once; a new solver thread
	 * is only created if none exists. Clearing solverThreadCanceled here lets a new search run
	 * after an earlier cancel.
	 */
	private void startSolving(){
		inputEnabled=false;
		solveMenuItem.text=StringResources.COMMAND_CANCEL_SOLVING_TEXT;
		rightMenu.text=StringResources.COMMAND_CANCEL_TEXT;
		setMessage(StringResources.SOLVING);
		repaintCanvas();
		solverThreadCanceled=false;
		if(solverThread==null){
			solverThread=new Thread(this);// create solver thread
			solverThread.start();// start Solver thread
		}
	}
	/**
	 * join blocks the caller until the solver thread has unwound after the cancel flag. The
	 * results are only read after that. The field is read once, because the solver thread clears
	 * it when it ends.
	 */
	public void endSolving(){
		Thread thread=solverThread;
		if(thread!=null){
			solverThreadCanceled=true;
			try{thread.join();solverThread=null;}
			catch(InterruptedException e){}
		}
		// With no solution the puzzle can only be cleared, so the menu item offers New; otherwise
		// the found solutions are shown.
		if(solutionCounter==0){
			setMessage(StringResources.CANCELED_NO_SOLUTIONS);
			solveMenuItem.text=StringResources.COMMAND_NEW_TEXT;
		}else{
			enterViewMode();
		}
		inputEnabled=true;
	}
	/**
	 * Only one viewer thread runs at a time; it clears its field itself when the keys are
	 * released.
	 */
	public void startViewingResults(){
		if(resultViewerThread==null){
			resultViewerThread=new Thread(this);
			resultViewerThread.start();
		}
	}
	/**
	 * Body of the solver thread. After a cancel it still runs to its end once check has unwound,
	 * before endSolving's join returns.
	 */
	private void solveAndShowSolutions() {
		solve();
		// Every remaining empty cell is marked solved so its value is drawn in the result view
		// even with details off.
		if(emptyCells!=null){
			for(int i=0;i<emptyCells.length;i++){
				emptyCells[i].type=3;// solved
			}
		}
		enterViewMode();
		solverThread=null;
		inputEnabled=true;
		repaintCanvas();
	}
	/**
	 * Body of the result viewer thread. It first waits resultViewFastNavigationDelay in 10 ms
	 * steps and quits if every arrow key is released; after that it steps once per loop in the
	 * held key's direction, repainting each time, until no key is held.
	 */
	private void viewResultsFastly(){
		long t=System.currentTimeMillis();
		while((System.currentTimeMillis()-t)<resultViewFastNavigationDelay){
			try{	
				Thread.sleep(10);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			if(!isKeyDown[KEY_LEFT]&&!isKeyDown[KEY_RIGHT]&&!isKeyDown[KEY_UP]&&!isKeyDown[KEY_DOWN]){
				resultViewerThread=null;return;
			}
		}
		while(true){
			if (isKeyDown[KEY_LEFT]) {
				currentResultViewIndex=(currentResultViewIndex-resultsViewHorizontalIncrementValue+solutionCounter)%solutionCounter;
			}else if(isKeyDown[KEY_RIGHT]) {
				currentResultViewIndex = (currentResultViewIndex+resultsViewHorizontalIncrementValue)% solutionCounter;
			}else if(isKeyDown[KEY_UP]) {
				currentResultViewIndex=(currentResultViewIndex+resultsViewVerticalIncrementValue)%solutionCounter;
			}else if(isKeyDown[KEY_DOWN]) {
				currentResultViewIndex=(currentResultViewIndex-resultsViewVerticalIncrementValue+solutionCounter)%solutionCounter;
				if(currentResultViewIndex<0)currentResultViewIndex=(currentResultViewIndex+solutionCounter)%solutionCounter;
			}else{
				resultViewerThread = null;
				return;
			}
			showCurrentResult();
			repaintCanvas();
		}
	}
	/**
	 * Both worker threads run this; identity with the thread fields decides the work, and a thread
	 * matching neither does nothing.
	 */
	public void run(){
		// get running thread , compare, do appropriate action for the thread.
		Thread thread=Thread.currentThread();
		if(thread==solverThread){
			// do the job
			solveAndShowSolutions();
		}else if(thread==resultViewerThread){
			viewResultsFastly();
		}
	}
	/**
	 * Clears every cell and returns labels, selection, progress and mode to their start. While the
	 * alert is up the labels go to lastText, the stored copy, instead of the shown text.
	 */
	private void reset(){
		for (int i = 0; i < cells.length; i++) {
			cells[i].initialize();
		}
		setMessage(null);
		if(!alert.visible){// Not showing the alert
			leftMenu.text=StringResources.COMMAND_MENU_TEXT;
			rightMenu.text = StringResources.COMMAND_SOLVE_TEXT;
		}else{//Showing the alert
			leftMenu.lastText=StringResources.COMMAND_MENU_TEXT;
			rightMenu.lastText=StringResources.COMMAND_SOLVE_TEXT;
		}
		solveMenuItem.text=StringResources.COMMAND_SOLVE_TEXT;
		selectedCellIndex = 0;
		progressValue=0;
		viewMode=VIEW_MODE_NORMAL;
	}
	/**
	 * Decodes each stored code back into index and value and gives the digit the entered colour;
	 * restoreDeterminedValues does the same with the determined colour.
	 */
	private void restoreEnteredValues(){
		int size=enteredValues.size();
    for(int i=0;i<size;i++){
			short cellInfoCode = ((Short)enteredValues.elementAt(i)).shortValue();
			byte index=(byte)(cellInfoCode>>4);
			cells[index].value=(byte)(cellInfoCode&15);
			cells[index].currentForegroundColor=enteredNumbersColor;
    }
  }
	private void restoreDeterminedValues(){
		int size=determinedValues.size();
		for(int i=0;i<size;i++){
			short cellInfoCode = ((Short)determinedValues.elementAt(i)).shortValue();
			byte index=(byte)(cellInfoCode>>4);
			cells[index].value=(byte)(cellInfoCode&15);
			cells[index].currentForegroundColor=determinedNumbersColor;
		}
	}
	/**
	 * Loads the solution at currentResultViewIndex into emptyCells, relying on the same order as
	 * when it was stored; nothing happens when no arrays were stored.
	 */
	private void restoreCurrentSolvedValues(){
		if(solvedValuesCollections.size()>0){
			byte[] values=(byte[])solvedValuesCollections.elementAt(currentResultViewIndex);
			for (int i = 0; i < values.length; i++) {
				emptyCells[i].value = values[i];
				emptyCells[i].currentForegroundColor = solvedNumbersColor;
			}
		}
	}
		/**
		 * A single solution reads as solved; otherwise the message shows position and count, e.g.
		 * 3 of 12, after a canceled or completed prefix.
		 */
		private void showCurrentResult() {
			restoreCurrentSolvedValues();
			if (solutionCounter == 1) {
				setMessage(StringResources.PROBLEM_SOLVED_SUCCESSFULLY);
			} else {
				String message = null;
				if (solverThreadCanceled) {
					message = StringResources.CANCELED;
				} else {
					message = StringResources.COMPLETED;
				}
				message += " [ " + (currentResultViewIndex + 1) + " " + StringResources.OF
						+ " " + solutionCounter + " ]";
				setMessage(message);
		}
	}
	/**
	 * Runs at the end of solveAndShowSolutions and from endSolving. With solutions it restores the
	 * entered and determined digits, shows the current solution and switches to the result view;
	 * without, it offers New.
	 */
	private void enterViewMode() 	{
		if(solutionCounter==0){
			if(!alert.visible){// Not showing the alert
				rightMenu.text=StringResources.COMMAND_NEW_TEXT;
			}else{//Showing the alert
				rightMenu.lastText=StringResources.COMMAND_NEW_TEXT;
			}
			setMessage(StringResources.CANNOT_FIND_ANY_SOLUTION);
			solveMenuItem.text=StringResources.COMMAND_NEW_TEXT;
		}else{
			viewMode=VIEW_MODE_RESULT;
			restoreEnteredValues();
			restoreDeterminedValues();
			showCurrentResult();
			if(!alert.visible){// Not showing the alert
				rightMenu.text=StringResources.COMMAND_BACK_TEXT;
			}else{//Showing the alert
				rightMenu.lastText=StringResources.COMMAND_BACK_TEXT;
			}
			solveMenuItem.text=StringResources.COMMAND_BACK_TEXT;
		}
		// After a cancel the progress bar keeps showing how far the search got.
		if(!solverThreadCanceled)progressValue=0;
	}
	/**
	 * The about screen is drawn instead of the grid by paint and takes all keys in keyPressed
	 * until a soft key closes it.
	 */
	private void showAboutScreen(){
		storeViewMode();
		viewMode=VIEW_MODE_ABOUT_SCREEN;
		aboutScreen.setVisible(true);
	}
	private void hideAboutScreen(){
		restoreViewMode();
		aboutScreen.setVisible(false);
	}
	/**
	 * Leaves the result view with the grid as last shown; a full grid offers New, otherwise Solve.
	 */
	private void enterNormalMode() {
			viewMode=VIEW_MODE_NORMAL;
			currentResultViewIndex=0;
			progressValue=0;
			setMessage(null);
			if(isCompleted()){
				rightMenu.text=StringResources.COMMAND_NEW_TEXT;
				solveMenuItem.text=StringResources.COMMAND_NEW_TEXT;
			}else{
				rightMenu.text=StringResources.COMMAND_SOLVE_TEXT;
				solveMenuItem.text=StringResources.COMMAND_SOLVE_TEXT;
			}

	}
	/**
	 * Soft keys hand off to the menus, whose listeners act on their current labels.
	 */
	private void softKey1Pressed(){
		leftMenu.performAction();
	}
	private void softKey2Pressed(){
		rightMenu.performAction();
	}

}

/*
 * Loads, transforms, plots and composes multi-port network parameter data, keeping every DataItem
 * in one table keyed by display name. The frame is its own ActionListener and
 * ListSelectionListener: actionPerformed routes nearly every menu item, button and Enter-key field
 * by comparing the event source with stored widgets, and valueChanged refreshes the parameter list
 * when the data selection moves. Opening files, re-indexing, port reduction or termination,
 * renormalization, mixed-mode conversion, line generation and circuit composition each store a
 * result in that table, after which refreshLists copies the keys into the data list and, tagged
 * with port counts, into the composition library. Plot series wait in a second table until Plot
 * all draws them.
 */
package com.zaldavio.apps;

import com.zaldavio.gui.PtPlotFrame;
import com.zaldavio.gui.ChartFrame;
import com.zaldavio.hifreq.DataItemMixedMode;
import com.zaldavio.hifreq.DataItem;
import com.zaldavio.hifreq.RlgcModel;
import com.zaldavio.hifreq.NetworkPeeler;
import com.zaldavio.math.interpolate.Resampler;
import com.zaldavio.spicelink.DataItemAdapter;
import com.zaldavio.spicelink.EngNumber;
import com.zaldavio.spicelink.Subckt;
import com.zaldavio.spicelink.SymbolicElement;
import com.zaldavio.util.MacAddress;
import com.zaldavio.util.RlcFileFilter;
import com.zaldavio.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mjo.core.MjoGraph;
import mjo.core.data.MjoXYSeries2;

import org.jfree.data.xy.XYSeries;

/**
 * <p>
 * Title: S-Parameter Explorer (S-Par)
 * </p>
 * <p>
 * Description: To explore/compose high-frequency networks
 * </p>
 * 
 * @version 2.0
 */

public class SPEX extends JFrame implements ActionListener,
		ListSelectionListener {
	// for us to keep track of releases
	private static String company = "Example Labs";

	/**
	 * Compared with the license tool name for REGULAR users, and printed first in the About text.
	 */
	private static String productName = "S-Parameter Explorer";

	/**
	 * Filled by checkLicense; a REGULAR license keeps full features only when it equals
	 * productName.
	 */
	private static String toolName = "";

	/**
	 * Major version this build accepts: checkLicense compares it with the license value, and About
	 * prints it before minorVersion, giving "2.0" with these values.
	 */
	private static String expectedVersion = "2";

	private static String majorVersion = "";

	/**
	 * Used only in the About text.
	 */
	private static String minorVersion = "0";

	private static String releaseDate = "2010-12-20";

	/**
	 * Chooses the branch in checkLicense that decides limitedVersion; the values tested are DEMO,
	 * REGULAR, PROMOTER, ACADEMIC and DEVELOPER, and any other value leaves the flag as it was.
	 */
	private static String userType = "";

	private static String targetUserName = "";

	/**
	 * Set from the JVM's user.name property; the PROMOTER check compares it with targetUserName.
	 */
	private static String currentUserName = "";

	private static String affiliation = "";

	private static String email = "";

	private static String targetIp = "";

	/**
	 * Null until checkLicense resolves the local host name, then one dotted-decimal string per
	 * address of that name. About prints element 0, and the ACADEMIC check compares element 0 with
	 * targetIp.
	 */
	private static String[] localAddresses = null;

	private static String targetHostName = "";

	private static String hostName = "";

	private static String targetMac = "";

	/**
	 * Taken from MacAddress.getAddress; the REGULAR and PROMOTER checks compare it with targetMac.
	 */
	private static String localMac = "";

	private static String licenseStartDate = "";

	private static String expirationDate = "";

	/**
	 * When true, RLGC extraction is refused above 4 ports, RLGC line generation above 2
	 * conductors, and composition above 3 nested S-blocks.
	 */
	private boolean limitedVersion = false;

	// define GUI components ///////////////////////////////////////////////////

	private JTabbedPane mainTabs;

	private JPanel viewPanel;

	private JPanel compositionPanel;

	private JMenuItem openItem, saveTouchstoneItem, saveCitiItem, exitItem,
			extractRlgcItem, xFactorItem, plotPackageItem, resamplerItem,
			aboutItem;

	// Models for all lists
	private DefaultListModel dataListModel, paramListModel, valueFilterModel,
			plotComponentModel;

	// Lists under tab View Parameters
	private JList dataList, paramList, valueFilterList, componentList;

	private JButton renameButton, reindexButton, reducePortsOpenButton, reducePortsTermButton, renormalizeButton,
		expandRefNodesButton, mixedModeButton, deleteDataButton, deriveYButton,
			deriveZButton, deleteComponentButton, deleteAllComponentsButton,
			plotAllButton;

	/**
	 * Maps each display name to its DataItem. A put under an existing name replaces that item, and
	 * the composition library refers to entries as "name N=ports".
	 */
	private Hashtable dataItems = new Hashtable(); // to hold data tables

	/**
	 * Maps a series name of the form valueType(dataName..paramName) to its XYSeries;
	 * plotComponentModel lists the same names and sets the drawing order.
	 */
	private Hashtable plotSeries = new Hashtable(); // to hold plot series

	// variables for plotting
	private double xFactor = 1e9;

	/**
	 * Both labels are rewritten by each added plot component and read at plot time, so a figure
	 * carries the labels of the component added last.
	 */
	private String plotXLabel = "Frequency (GHz)";

	private String plotYLabel = "Y";

	/**
	 * Stays true until the first Open or a generated block; the first file loaded clears all lists
	 * and tables, and later loads append.
	 */
	private boolean firstLoad = true;

	/**
	 * Replaced with a chooser opened in lastDirectory once a directory is known.
	 */
	private JFileChooser fileChooser = new JFileChooser();

	/**
	 * "." marks that no file has been opened or saved yet.
	 */
	private String lastDirectory = ".";

	/**
	 * Decides whether the MjoGraph plotter is offered; it is listed only on Mac OS X.
	 */
	private static boolean isMacOs = System.getProperty("os.name").toLowerCase().startsWith(
			"mac os x");

	/**
	 * 0 = MjoGraph, 1 = JFreeChart, 2 = PtPlot; plotComponents branches on it.
	 */
	private int plotterIndex = 0;

	/**
	 * 0 = linear, 1 = spline; kept in step with Resampler.setMethod and used for the dialog
	 * default and the memory hint after a failed expansion.
	 */
	private int resamplerIndex = 0;

	/**
	 * Shown in plot titles as "Figure n" and incremented after each plot.
	 */
	private int figureNumber = 1;

	// widgets in the Transmission-line Model tab
	private JPanel modelPanel, lineModelPanel, losslessParamsPanel,
			lossyParamsPanel, rlgcPanel;

	private JCheckBox singleLineBox, rlgcMultiLineBox;

	private JRadioButton losslessRadio, lossyRadio;

	private JTextField z0Field, delayField, zcField, kField, a0Field, a1Field,
			fField, tanDField, fMinField, fMaxField, fStepField, nPointsField,
			newBlockNameField, lengthField;

	private String rlgcFilePath = "";

	private JTextArea rlgcTextArea;

	private JButton loadRlgcButton, generateSParamButton;

	/**
	 * Numbers the default names suggested when a block name is missing or taken, such as TL1 and
	 * Ckt1.
	 */
	private int tlCounter = 0, cktCounter = 0;
	private int ncCounter = 0; // NC nets made so far, so each Generate names new ones

	// widgets in the Composition tab
	private JTextField rValueField, cValueField, lValueField, nodeNameField,
			subcktNameField, fStartField, fEndField, fStepFieldSub,
			nPointsFieldSub;

	private JButton addRButton, addCButton, addLButton, deleteLibButton,
			sortLibButton, addInstanceButton;

	private JButton addMutualInductorButton, deleteElementButton,
			deleteAllElementsButton;

	private JButton assignNodesButton, tieToGndButton, sortNodesButton,
			deleteExtNodeButton, deleteIntNodeButton;

	private JButton generateButton;

	private JList libList, elementsList, ncList, extNodeList, intNodeList;

	private DefaultListModel libModel, elementsModel, ncModel, extNodeModel,
			intNodeModel;

	private JRadioButton internalRadio, exposedRadio;

	/**
	 * Numbering for composition element names such as R1, C2, L3 and S1; Delete All clears the
	 * four element counters so the next resistor is R1 again. nodeCounter numbers automatic node
	 * names and cktNameCounter the names offered after a collision.
	 */
	private int resistorCount = 0, capacitorCount = 0, inductorCount = 0,
			blockCount = 0, nodeCounter = 0, cktNameCounter = 0;

	/**
	 * When true, the netlist lines built for terminations and compositions are printed to the
	 * console.
	 */
	private boolean verbose = true;

	/**
	 * plotterIndex 0 names MjoGraph, which is only offered on Mac OS X, so other systems start
	 * with JFreeChart. The boolean from checkLicense is ignored here; only the fields it sets are
	 * used later.
	 */
	public SPEX() {
		if (!isMacOs) {
			plotterIndex = 1;
		}
		// build the GUI
		setSize(800, 600);
		buildUI();
		checkLicense();
		// load image for displaying on the taskbar
		setIconImage(Toolkit.getDefaultToolkit().getImage("spex.jpg"));
		setTitle("S-Parameter Explorer");

	} // end of constructor

	private void buildUI() {
		getContentPane().setLayout(new BorderLayout());
		// The window's close button does nothing; the program ends only through File > Exit, which
		// asks for confirmation first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// create tab navigator
		mainTabs = new JTabbedPane();

		// create menuBar
		JMenuBar menuBar = new JMenuBar();

		// file menu
		JMenu fileMenu = new JMenu("File");
		openItem = new JMenuItem("Open");
		openItem.addActionListener(this);
		fileMenu.add(openItem);
		saveTouchstoneItem = new JMenuItem("Save Touchstone");
		saveTouchstoneItem.addActionListener(this);
		fileMenu.add(saveTouchstoneItem);
		saveCitiItem = new JMenuItem("Save Citi");
		saveCitiItem.addActionListener(this);
		fileMenu.add(saveCitiItem);
		fileMenu.addSeparator();
		exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(this);
		fileMenu.add(exitItem);
		menuBar.add(fileMenu);

		// toolbox menu
		JMenu toolboxMenu = new JMenu("Toolbox");
		extractRlgcItem = new JMenuItem("Extract RLGC");
		extractRlgcItem.addActionListener(this);
		toolboxMenu.add(extractRlgcItem);
		menuBar.add(toolboxMenu);

		// configure menu
		JMenu configureMenu = new JMenu("Configure");
		xFactorItem = new JMenuItem("X Factor");
		xFactorItem.addActionListener(this);
		configureMenu.add(xFactorItem);
		plotPackageItem = new JMenuItem("Plotting Package");
		plotPackageItem.addActionListener(this);
		configureMenu.add(plotPackageItem);
		resamplerItem = new JMenuItem("Resampler Choice");
		resamplerItem.addActionListener(this);
		configureMenu.add(resamplerItem);
		menuBar.add(configureMenu);

		// help menu
		JMenu helpMenu = new JMenu("Help");
		aboutItem = new JMenuItem("About");
		aboutItem.addActionListener(this);
		helpMenu.add(aboutItem);
		menuBar.add(helpMenu);

		// attach menu bar to the frame
		setJMenuBar(menuBar);

		// build widgets for the 1st tab
		// four panels : data module, parameters, value filter, and plot
		// components
		viewPanel = new JPanel(new GridLayout(1, 4));

		JPanel dataPanel = new JPanel(new BorderLayout());
		JPanel paramPanel = new JPanel(new BorderLayout());
		JPanel vfPanel = new JPanel(new BorderLayout());
		JPanel componentPanel = new JPanel(new BorderLayout());

		// data list with several buttons
		dataListModel = new DefaultListModel();
		dataList = new JList(dataListModel);
		dataList.addListSelectionListener(this);
		dataPanel.add(new JScrollPane(dataList), BorderLayout.CENTER);
		// Eight rows for the eight data-operation buttons below.
		JPanel dpButtonPanel = new JPanel(new GridLayout(8, 1));
		renameButton = new JButton("Rename");
		renameButton.addActionListener(this);
		dpButtonPanel.add(renameButton);

		reindexButton = new JButton("Re-index");
		reindexButton.addActionListener(this);
		dpButtonPanel.add(reindexButton);

		reducePortsOpenButton = new JButton("Reduce Ports (OPEN)");
		reducePortsOpenButton.addActionListener(this);
		dpButtonPanel.add(reducePortsOpenButton);

		reducePortsTermButton = new JButton("Reduce Ports (Term)");
		reducePortsTermButton.addActionListener(this);
		dpButtonPanel.add(reducePortsTermButton);

		renormalizeButton = new JButton("Renormalize");
		renormalizeButton.addActionListener(this);
		dpButtonPanel.add(renormalizeButton);

		expandRefNodesButton = new JButton("Expand Ref-Nodes");
		expandRefNodesButton.addActionListener(this);
		dpButtonPanel.add(expandRefNodesButton);

		mixedModeButton = new JButton("Mixed Mode");
		mixedModeButton.addActionListener(this);
		dpButtonPanel.add(mixedModeButton);

		deleteDataButton = new JButton("Delete");
		deleteDataButton.addActionListener(this);
		dpButtonPanel.add(deleteDataButton);

		dataPanel.add(dpButtonPanel, BorderLayout.SOUTH);

		// parameters list
		paramListModel = new DefaultListModel();
		paramList = new JList(paramListModel);
		paramList.addListSelectionListener(this);
		paramPanel.add(new JScrollPane(paramList), BorderLayout.CENTER);
		JPanel ppButtonPanel = new JPanel(new GridLayout(3, 1));
		deriveYButton = new JButton("Derive Y");
		deriveYButton.addActionListener(this);
		ppButtonPanel.add(deriveYButton);
		deriveZButton = new JButton("Derive Z");
		deriveZButton.addActionListener(this);
		ppButtonPanel.add(deriveZButton);
		ppButtonPanel.add(new JLabel("  "));
		paramPanel.add(ppButtonPanel, BorderLayout.SOUTH);

		// value filter list
		valueFilterModel = new DefaultListModel();
		valueFilterModel.addElement("Real");
		valueFilterModel.addElement("Imag");
		valueFilterModel.addElement("dB");
		valueFilterModel.addElement("Magnitude");
		valueFilterModel.addElement("Phase");
		valueFilterList = new JList(valueFilterModel);
		valueFilterList.addListSelectionListener(this);
		// Index 2 preselects "dB", so a value type is chosen before any plot component is added.
		valueFilterList.setSelectedIndex(2);
		vfPanel.add(new JScrollPane(valueFilterList), BorderLayout.CENTER);
		JPanel vfPanel1 = new JPanel(new GridLayout(3, 1));
		JButton tempButton = new JButton("Add");
		// This button is the one handled by a separate SpexActionListener built around this frame
		// rather than by this frame's own source checks.
		tempButton.addActionListener(new SpexActionListener(this));
		vfPanel1.add(tempButton);

		// Two hidden buttons fill the remaining rows so the Add button gets the same height as the
		// buttons in the neighbouring three-row panels.
		JButton tempButton02 = new JButton("  ");
		tempButton02.setVisible(false);
		vfPanel1.add(tempButton02);

		JButton tempButton03 = new JButton("  ");
		tempButton03.setVisible(false);
		vfPanel1.add(tempButton03);
		vfPanel.add(vfPanel1, BorderLayout.SOUTH);

		// plot components list
		plotComponentModel = new DefaultListModel();
		componentList = new JList(plotComponentModel);
		componentList.addListSelectionListener(this);
		componentPanel.add(new JScrollPane(componentList), BorderLayout.CENTER);
		JPanel componentButtonPanel = new JPanel(new GridLayout(3, 1));
		deleteComponentButton = new JButton("Delete");
		deleteComponentButton.addActionListener(this);
		componentButtonPanel.add(deleteComponentButton);
		deleteAllComponentsButton = new JButton("Delete All");
		deleteAllComponentsButton.addActionListener(this);
		componentButtonPanel.add(deleteAllComponentsButton);
		plotAllButton = new JButton("Plot all");
		plotAllButton.addActionListener(this);
		componentButtonPanel.add(plotAllButton);
		componentPanel.add(componentButtonPanel, BorderLayout.SOUTH);

		// add sub=panels to the viewPanel
		viewPanel.add(dataPanel);
		viewPanel.add(paramPanel);
		viewPanel.add(vfPanel);
		viewPanel.add(componentPanel);
		dataPanel.setBorder(new TitledBorder("Data Module"));
		paramPanel.setBorder(new TitledBorder("Parameters"));
		vfPanel.setBorder(new TitledBorder("Value Filter"));
		componentPanel.setBorder(new TitledBorder("Plot Components"));
		mainTabs.add("View S-Parameters", viewPanel);

		// build widgets for the 2nd tab

		// lossless and lossy model panel
		modelPanel = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel(new GridLayout(1, 2));
		singleLineBox = new JCheckBox("Single Line", true);
		topPanel.add(singleLineBox);
		rlgcMultiLineBox = new JCheckBox("RLGC (multi-line)", false);
		topPanel.add(rlgcMultiLineBox);
		// singleLineBox and rlgcMultiLineBoxfunction together
		ButtonGroup bGroup = new ButtonGroup();
		// In a ButtonGroup the two check boxes behave like radio buttons: selecting one clears the
		// other.
		bGroup.add(singleLineBox);
		bGroup.add(rlgcMultiLineBox);
		singleLineBox.addActionListener(this);
		rlgcMultiLineBox.addActionListener(this);
		modelPanel.add(topPanel, BorderLayout.NORTH);

		JPanel bottomPanel = new JPanel(new GridLayout(1, 2));

		// line model panel
		lineModelPanel = new JPanel(new BorderLayout());
		JPanel tempPanel = new JPanel(new GridLayout(1, 2));
		losslessRadio = new JRadioButton("Lossless model", false);
		losslessRadio.addActionListener(this);
		tempPanel.add(losslessRadio);
		lossyRadio = new JRadioButton("Lossy model", true);
		lossyRadio.addActionListener(this);
		tempPanel.add(lossyRadio);
		// losslessRadio and lossyRadio function together
		ButtonGroup bGroup01 = new ButtonGroup();
		bGroup01.add(losslessRadio);
		bGroup01.add(lossyRadio);
		lineModelPanel.add(tempPanel, BorderLayout.NORTH);

		// lossless model params
		losslessParamsPanel = new JPanel(new GridLayout(2, 2));
		losslessParamsPanel.add(new JLabel("Z0 (ohm):", JLabel.RIGHT));
		z0Field = new JTextField("55.0");
		losslessParamsPanel.add(z0Field);
		losslessParamsPanel
				.add(new JLabel("                       Delay (sec):",
						JLabel.RIGHT));
		delayField = new JTextField("0.6E-9");
		losslessParamsPanel.add(delayField);
		losslessParamsPanel.setBorder(new TitledBorder(
				"Lossless T-line parameters"));
		tempPanel = new JPanel(new FlowLayout());
		tempPanel.add(losslessParamsPanel);
		lineModelPanel.add(tempPanel, BorderLayout.CENTER);

		// lossy model params
		lossyParamsPanel = new JPanel(new GridLayout(6, 2));
		lossyParamsPanel.add(new JLabel("Zc (ohm):", JLabel.RIGHT));
		zcField = new JTextField("55.0");
		lossyParamsPanel.add(zcField);
		lossyParamsPanel.add(new JLabel("K:", JLabel.RIGHT));
		kField = new JTextField("4.2");
		lossyParamsPanel.add(kField);
		lossyParamsPanel.add(new JLabel("A0:", JLabel.RIGHT));
		a0Field = new JTextField("0.0");
		lossyParamsPanel.add(a0Field);
		lossyParamsPanel.add(new JLabel("A1:", JLabel.RIGHT));
		a1Field = new JTextField("0.0001");
		lossyParamsPanel.add(a1Field);
		lossyParamsPanel.add(new JLabel("F (Hz):", JLabel.RIGHT));
		fField = new JTextField("1.0E9");
		lossyParamsPanel.add(fField);
		lossyParamsPanel.add(new JLabel("tanD:", JLabel.RIGHT));
		tanDField = new JTextField("0.015");
		lossyParamsPanel.add(tanDField);
		lossyParamsPanel.setBorder(new TitledBorder("Lossy T-line parameters"));
		lineModelPanel.add(lossyParamsPanel, BorderLayout.SOUTH);

		// lineModel added to bottomPanel
		bottomPanel.add(lineModelPanel);

		// RLGC panel
		rlgcPanel = new JPanel(new BorderLayout());
		loadRlgcButton = new JButton("Load HSPICE RLGC File");
		loadRlgcButton.addActionListener(this);
		rlgcPanel.add(loadRlgcButton, BorderLayout.NORTH);
		rlgcTextArea = new JTextArea();
		rlgcPanel.add(new JScrollPane(rlgcTextArea), BorderLayout.CENTER);
		rlgcPanel.setBorder(new TitledBorder("T-line by RLGC parameters"));

		// rlgcPanel added to bottomPanel
		bottomPanel.add(rlgcPanel);

		// bottomPanel added to modelPanel
		modelPanel.add(bottomPanel, BorderLayout.CENTER);

		// initial disabled widgets in the Transmission-line Model tab
		lossyParamsPanel.setEnabled(true); // default is selected
		// Enabling or disabling a JPanel does not change its child components, so the fields
		// themselves are switched by updateFieldStates at the end of this method.
		losslessParamsPanel.setEnabled(false); // default is not selected
		lineModelPanel.setEnabled(true); // default is enabled
		rlgcPanel.setEnabled(false); // default is disabled

		// frequency panel
		JPanel fPanel = new JPanel(new GridLayout(2, 1));
		JPanel tempPanel01 = new JPanel(new GridLayout(1, 8));
		tempPanel01.add(new JLabel("fMin (Hz):", JLabel.RIGHT));
		fMinField = new JTextField("1.0E6");
		tempPanel01.add(fMinField);
		tempPanel01.add(new JLabel("fMax (Hz):", JLabel.RIGHT));
		fMaxField = new JTextField("10.0E9");
		tempPanel01.add(fMaxField);
		tempPanel01.add(new JLabel("fStep (Hz):", JLabel.RIGHT));
		// The defaults agree with each other: (10e9 - 1e6) / (801 - 1) = 1.249875e7 Hz.
		fStepField = new JTextField("1.249875E7");
		// Pressing Enter in the step field recomputes N_pts, and Enter in N_pts recomputes the
		// step, both in actionPerformed.
		fStepField.addActionListener(this);
		tempPanel01.add(fStepField);
		tempPanel01.add(new JLabel("N_pts:", JLabel.RIGHT));
		nPointsField = new JTextField("801");
		nPointsField.addActionListener(this);
		tempPanel01.add(nPointsField);
		fPanel.add(tempPanel01);

		// newBlock panel
		JPanel tempPanel001 = new JPanel(new BorderLayout());
		JPanel tempPanel02 = new JPanel(new GridLayout(1, 4));
		tempPanel02.add(new JLabel("New S-block name:", JLabel.RIGHT));
		newBlockNameField = new JTextField("");
		tempPanel02.add(newBlockNameField);
		tempPanel02.add(new JLabel("length (m):", JLabel.RIGHT));
		lengthField = new JTextField("0.05");
		tempPanel02.add(lengthField);
		tempPanel001.add(tempPanel02, BorderLayout.CENTER);
		generateSParamButton = new JButton("Generate S-Parameter");
		generateSParamButton.addActionListener(this);
		tempPanel001.add(generateSParamButton, BorderLayout.EAST);
		fPanel.add(tempPanel001);

		// frequencyPanel added to modelPanel
		modelPanel.add(fPanel, BorderLayout.SOUTH);

		// add modelPanel to the second tab
		mainTabs.add("Transmission-line Model", modelPanel);

		// build widgets for the 3rd tab
		compositionPanel = new JPanel(new BorderLayout());

		// add a panel to hold all components for creating subckt
		JPanel libPanel = new JPanel(new BorderLayout());
		JPanel tempPanel03 = new JPanel(new GridLayout(3, 2));
		// Values are kept as text with engineering suffixes; a library entry becomes the letter, a
		// space and this text, for example "C 100p".
		rValueField = new JTextField("50");
		addRButton = new JButton("Add R");
		addRButton.addActionListener(this);
		tempPanel03.add(rValueField);
		tempPanel03.add(addRButton);
		cValueField = new JTextField("100p");
		addCButton = new JButton("Add C");
		addCButton.addActionListener(this);
		tempPanel03.add(cValueField);
		tempPanel03.add(addCButton);
		lValueField = new JTextField("0.22u");
		addLButton = new JButton("Add L");
		addLButton.addActionListener(this);
		tempPanel03.add(lValueField);
		tempPanel03.add(addLButton);
		libPanel.add(tempPanel03, BorderLayout.NORTH);
		libModel = new DefaultListModel();
		libList = new JList(libModel);
		libPanel.add(new JScrollPane(libList), BorderLayout.CENTER);
		JPanel libButtonPanel = new JPanel(new GridLayout(3, 1));
		sortLibButton = new JButton("Sort");
		sortLibButton.addActionListener(this);
		libButtonPanel.add(sortLibButton);
		deleteLibButton = new JButton("Delete");
		deleteLibButton.addActionListener(this);
		libButtonPanel.add(deleteLibButton);
		addInstanceButton = new JButton("Add Instance to Subckt");
		addInstanceButton.addActionListener(this);
		libButtonPanel.add(addInstanceButton);
		libPanel.add(libButtonPanel, BorderLayout.SOUTH);
		libPanel.setBorder(new TitledBorder("Componet Library"));
		compositionPanel.add(libPanel, BorderLayout.WEST);

		// add another panel to hold all components near the center of the
		// tab
		// and divided into four parts
		JPanel sPanel = new JPanel(new GridLayout(2, 2));
		// first the element panel
		JPanel elementPanel = new JPanel(new BorderLayout());
		elementsModel = new DefaultListModel();
		elementsList = new JList(elementsModel);
		elementPanel.add(new JScrollPane(elementsList), BorderLayout.CENTER);
		JPanel elementsButtonPanel = new JPanel(new GridLayout(3, 1));
		addMutualInductorButton = new JButton("Add Mutual Inductor");
		addMutualInductorButton.addActionListener(this);
		elementsButtonPanel.add(addMutualInductorButton);
		deleteElementButton = new JButton("Delete");
		deleteElementButton.addActionListener(this);
		elementsButtonPanel.add(deleteElementButton);
		deleteAllElementsButton = new JButton("Delete All");
		deleteAllElementsButton.addActionListener(this);
		elementsButtonPanel.add(deleteAllElementsButton);
		elementPanel.add(elementsButtonPanel, BorderLayout.SOUTH);
		elementPanel.setBorder(new TitledBorder("Elements in the sub-ckt"));
		sPanel.add(elementPanel); // already with border

		// second one is unconnected node panel
		JPanel ncPanel = new JPanel(new BorderLayout());
		ncModel = new DefaultListModel();
		ncList = new JList(ncModel);
		ncPanel.add(new JScrollPane(ncList), BorderLayout.CENTER);
		JPanel ncButtonPanel = new JPanel(new GridLayout(5, 1));
		JPanel tempPanel04 = new JPanel(new BorderLayout());
		tempPanel04.add(new JLabel("Node Name:"), BorderLayout.WEST);
		nodeNameField = new JTextField("");
		tempPanel04.add(nodeNameField, BorderLayout.CENTER);
		ncButtonPanel.add(tempPanel04);
		JPanel tempPanel05 = new JPanel(new GridLayout(1, 2));
		// Decides whether Assign/Connect/Merge puts the new node in the internal list or in the
		// exposed (port) list.
		internalRadio = new JRadioButton("internal", true);
		tempPanel05.add(internalRadio);
		exposedRadio = new JRadioButton("exposed", false);
		tempPanel05.add(exposedRadio);
		// internalRadio and exposedRadio function together
		ButtonGroup bGroup02 = new ButtonGroup();
		bGroup02.add(internalRadio);
		bGroup02.add(exposedRadio);
		ncButtonPanel.add(tempPanel05);
		sortNodesButton = new JButton("Sort Node Names");
		sortNodesButton.addActionListener(this);
		ncButtonPanel.add(sortNodesButton);
		tieToGndButton = new JButton("Tied to GND");
		tieToGndButton.addActionListener(this);
		ncButtonPanel.add(tieToGndButton);
		assignNodesButton = new JButton("Assign/Connect/Merge");
		assignNodesButton.addActionListener(this);
		ncButtonPanel.add(assignNodesButton);
		ncPanel.add(ncButtonPanel, BorderLayout.SOUTH);
		ncPanel.setBorder(new TitledBorder("Unconnected element nodes"));
		sPanel.add(ncPanel); // already with border

		// third panel has two sub-panels
		JPanel pairPanel = new JPanel(new GridLayout(2, 1));
		// first on is external node panel
		JPanel nodePanel01 = new JPanel(new BorderLayout());
		extNodeModel = new DefaultListModel();
		extNodeList = new JList(extNodeModel);
		nodePanel01.add(new JScrollPane(extNodeList), BorderLayout.CENTER);
		deleteExtNodeButton = new JButton("Delete");
		deleteExtNodeButton.addActionListener(this);
		nodePanel01.add(deleteExtNodeButton, BorderLayout.SOUTH);
		nodePanel01.setBorder(new TitledBorder("Exposed nodes (ports)"));
		pairPanel.add(nodePanel01);
		// a similar second one for interal node list
		JPanel nodePanel02 = new JPanel(new BorderLayout());
		intNodeModel = new DefaultListModel();
		intNodeList = new JList(intNodeModel);
		nodePanel02.add(new JScrollPane(intNodeList), BorderLayout.CENTER);
		deleteIntNodeButton = new JButton("Delete");
		deleteIntNodeButton.addActionListener(this);
		nodePanel02.add(deleteIntNodeButton, BorderLayout.SOUTH);
		nodePanel02.setBorder(new TitledBorder("Internal nodes"));
		pairPanel.add(nodePanel02);
		sPanel.add(pairPanel); // already with border

		// and the 4t part is just for output specs
		JPanel oPanel = new JPanel(new BorderLayout());
		JPanel outputPanel = new JPanel(new GridLayout(6, 1));
		JPanel tempPanel06 = new JPanel(new BorderLayout());
		tempPanel06.add(new JLabel("Sub-ckt Name:"), BorderLayout.WEST);
		subcktNameField = new JTextField("");
		tempPanel06.add(subcktNameField, BorderLayout.CENTER);
		outputPanel.add(tempPanel06);
		JPanel tempPanel07 = new JPanel(new BorderLayout());
		tempPanel07.add(new JLabel("  f_start (Hz):"), BorderLayout.WEST);
		fStartField = new JTextField("1.0E6");
		tempPanel07.add(fStartField, BorderLayout.CENTER);
		outputPanel.add(tempPanel07);
		JPanel tempPanel08 = new JPanel(new BorderLayout());
		tempPanel08.add(new JLabel("  f_end (Hz):"), BorderLayout.WEST);
		fEndField = new JTextField("10.0E9");
		tempPanel08.add(fEndField, BorderLayout.CENTER);
		outputPanel.add(tempPanel08);
		JPanel tempPanel09 = new JPanel(new BorderLayout());
		tempPanel09.add(new JLabel("  f_step (Hz):"), BorderLayout.WEST);
		fStepFieldSub = new JTextField("1.249875E7");
		fStepFieldSub.addActionListener(this);
		tempPanel09.add(fStepFieldSub, BorderLayout.CENTER);
		outputPanel.add(tempPanel09);
		JPanel tempPanel10 = new JPanel(new BorderLayout());
		tempPanel10.add(new JLabel("  N_pts:"), BorderLayout.WEST);
		nPointsFieldSub = new JTextField("801");
		nPointsFieldSub.addActionListener(this);
		tempPanel10.add(nPointsFieldSub, BorderLayout.CENTER);
		outputPanel.add(tempPanel10);
		generateButton = new JButton("Generate");
		generateButton.addActionListener(this);
		outputPanel.add(generateButton);
		outputPanel.setBorder(new TitledBorder("Output settings"));
		oPanel.add(outputPanel, BorderLayout.SOUTH);
		sPanel.add(oPanel); // no border for this one

		// sPanel added to compositionPanel
		compositionPanel.add(sPanel, BorderLayout.CENTER);
		// initialize counters and set initial state
		blockCount = 0;
		resistorCount = 0;
		capacitorCount = 0;
		inductorCount = 0;
		nodeCounter = 0;
		lossyRadio.setEnabled(true);
		// With Single Line and Lossy selected by default, this enables the six lossy fields and
		// disables the lossless fields and the RLGC widgets.
		updateFieldStates();

		// add compositionPanel to the third tab
		mainTabs.add("Compose S-Block by Circuit", compositionPanel);

		// mainTabs added to the frame
		getContentPane().add(mainTabs, BorderLayout.CENTER);

	} // end of buildUI()

	/**
	 * Builds the frame, which also reads the license, then shows it.
	 */
	public static void main(String[] args) {
		SPEX spar = new SPEX();

		spar.setVisible(true);
	} // end of main

	// function when user selects a menu item ////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		// Each widget is compared by identity with the event source; the first match handles the
		// event and the later branches are skipped.
		Object source = e.getSource();
		// pop up a file open dialog and then add file names to the list box
		if (source == openItem) {
			System.out.print("Menu File::Open ... ");
			// A fresh chooser opens in the last used directory; until one is known the default
			// chooser is reused.
			if (!lastDirectory.equals(".")) {
				fileChooser = new JFileChooser(lastDirectory);
			}
			JFileChooser fc = fileChooser;
			fc.setMultiSelectionEnabled(true);
			int retVal = fc.showOpenDialog(this);
			if (retVal == JFileChooser.APPROVE_OPTION) {
				File tempFiles[] = fc.getSelectedFiles();
				for (int i = 0; i < tempFiles.length; i++) { // load one at a
					// time
					if (i == 0) {
						// remember its directory for future convenience
						lastDirectory = tempFiles[i].getParent();
					}
					String path = tempFiles[i].getPath();
					// The format is picked from the first character after the last '.': s, S, t or
					// T means Touchstone, as in "line.s4p", and anything else CITI. With no '.' at
					// all, i2 is -1 and the path's first character is tested.
					int i2 = path.lastIndexOf('.');
					DataItem di = new DataItem();
					if (path.charAt(i2 + 1) == 's' || path.charAt(i2 + 1) == 'S'
							|| path.charAt(i2 + 1) == 't'
							|| path.charAt(i2 + 1) == 'T') { // assume sNp
						// format
						di.readTouchstone(path);
					} else { // assume citi format
						di.readCitiFile(path);
					}
					System.out.print(path + " with " + di.getPortCount() + " ports "
							+ "Funit " + di.getFrequencyUnit() + ", " + di.getMinFrequency()
							+ " to " + di.getMaxFrequency() + " in "
							+ di.getDataFormat() + "... ");
					// form the name (become key)
					path = StringUtil.getFileName(path); // extract the file name itself
					// The key is the bare file name without extension, so "/data/line.s4p" becomes
					// "line".
					String dataItemName = StringUtil.removeExtension(path); // remove extension
					// Only the first file of the first Open clears the views; firstLoad then stays
					// false, so later files and later Opens add to the table.
					if (firstLoad) { // clear list before any new items are loaed
						// clear all models
						dataListModel.removeAllElements();
						paramListModel.removeAllElements();
						plotComponentModel.removeAllElements();
						dataItems = new Hashtable(); // clear dataTable
						plotSeries = new Hashtable(); // clear dataSeries
						firstLoad = false; // reset klag to load subsequent data
					}
					// An existing name triggers a prompt. Keeping the name replaces the stored
					// item, a new name adds an entry, and cancelling returns at once, so any
					// further selected files are not loaded.
					int ii = dataListModel.indexOf(dataItemName);
					if (ii >= 0) { // such key already existed in the list
						String newName = (String) JOptionPane.showInputDialog(
								this, "This will update the existing data named "
										+ dataItemName
										+ "\n Enter a differnt name to form new data", "Dialog for data name",
								JOptionPane.PLAIN_MESSAGE, null, null, dataItemName);
						if (newName == null) {
							return;
						}
						// add a new item to the list if needed
						if (dataListModel.indexOf(newName.trim()) < 0) {
							dataListModel.addElement(newName);
						}
						// update datatable
						dataItems.put(newName, di);
						// refresh other lists
						refreshLists();
					} else { // add a new item to the list
						dataListModel.addElement(dataItemName);
						dataItems.put(dataItemName, di);
						// refresh other lists
						refreshLists();
					}
				}
			} else {
				System.out.println("Canceled.");
			}
			System.out.println("Done.");
		} else if (source == saveTouchstoneItem) {
			System.out.print("Menu File::Save ... ");
			// Saving works on the selected list row; with none selected only a message is printed.
			int tempIndex = dataList.getSelectedIndex();
			if (tempIndex >= 0) {
				if (!lastDirectory.equals(".")) {
					fileChooser = new JFileChooser(lastDirectory);
				}
				JFileChooser fc = fileChooser;
				int retVal = fc.showSaveDialog(this);
				if (retVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					String path = file.getPath();
					lastDirectory = file.getParent();
					// retrieve the selected data item
					String selectedItem = (String) dataList.getSelectedValue();
					DataItem di = (DataItem) dataItems.get(selectedItem);
					String prefix = StringUtil.getFileName(path);
					// The ".sNp" suffix is added only when the file name has no '.'; the port
					// count fills N, so a 4-port item is saved as ".s4p".
					if (prefix.indexOf(".") < 0) { // append suffix
						path = path + ".s" + di.getPortCount() + "p";
					}
					// The chosen option string, or null when the dialog is cancelled, is passed to
					// writeFile as the data format.
					Object[] options = { "MA", "DB", "RI" };
					String respond = (String) JOptionPane
							.showInputDialog(this, "Choose a data option",
									"File export data option",
									JOptionPane.PLAIN_MESSAGE, null, options,
									options[0]);
					di.writeFile("TOUCHSTONE", path, respond);
				}
				System.out.println("Done.");
			} else {
				System.out.println("No list item is selected for saving!");
			}
		} else if (source == saveCitiItem) {
			System.out.print("Menu File::Save ... ");
			int tempIndex = dataList.getSelectedIndex();
			if (tempIndex >= 0) {
				if (!lastDirectory.equals(".")) {
					fileChooser = new JFileChooser(lastDirectory);
				}
				JFileChooser fc = fileChooser;
				int retVal = fc.showSaveDialog(this);
				if (retVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					String path = file.getPath();
					lastDirectory = file.getParent();
					// retrieve the selected data item
					String selectedItem = (String) dataList.getSelectedValue();
					DataItem di = (DataItem) dataItems.get(selectedItem);
					String prefix = StringUtil.getFileName(path);
					// As for Touchstone, ".cit" is appended only when the chosen name has no '.'.
					if (prefix.indexOf(".") < 0) { // append suffix
						path = path + ".cit";
					}
					Object[] options = { "MA", "DB", "RI" };
					String respond = (String) JOptionPane
							.showInputDialog(this, "Choose a data option",
									"File export data option",
									JOptionPane.PLAIN_MESSAGE, null, options,
									options[0]);
					di.writeFile("CITI", path, respond);
				}
				System.out.println("Done.");
			} else {
				System.out.println("No list item is selected for saving!");
			}
			// exit the application
		} else if (source == exitItem) {
			System.out.println("Menu File::Exit");
			// "No" is the default button, so pressing Enter alone does not exit.
			Object[] options = { "Yes", "No" };
			int ii = JOptionPane.showOptionDialog(this, "Exit the program?",
					"Confirm exiting", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			if (ii == JOptionPane.YES_OPTION) {
				this.setVisible(false);
				this.dispose();
				System.exit(1);
			}
		} else if (source == null) {
			refreshLists();
		} else if (source == xFactorItem) {
			// The divisor is typed as a number; cancel keeps the current value, and unparseable
			// text resets it to 1.0, which plots raw Hz.
			String userInput = (String) JOptionPane.showInputDialog(this,
					"Specify the x factor, the divisor of Hz on the x axis (1e9 for GHz)",
					"Dialog for x factor",
					JOptionPane.PLAIN_MESSAGE, null, null, String
							.valueOf(xFactor));
			if (userInput == null) {
				return;
			}
			try {
				xFactor = Double.valueOf(userInput).doubleValue();
				System.out.println("x factor is set to " + xFactor);
			} catch (Exception e2) {
				System.out.println("x factor is not a number");
				xFactor = 1.0;
			}
		} else if (source == extractRlgcItem) {
			// Exactly one data item must be selected.
			if (dataList.getSelectedIndices().length != 1) {
				System.out.println("Please select one S-block in Viewer.");
			} else {
				String selected = (String) dataList.getSelectedValue();
				DataItem di = (DataItem) dataItems.get(selected);
				int M = di.getPortCount();
				// An N-line block has 2N ports, so odd counts are refused, and a limited license
				// stops at 4 ports, the "N<=2 lines" of its message.
				if (M % 2 == 1) {
					System.out.println("Method doesn't apply to data with "
							+ di.getPortCount()
							+ " (odd number of) ports.");
				} else if (limitedVersion && M > 4) {
					JOptionPane
							.showMessageDialog(this,
									"This license supports extraction for N<=2 lines!",
									"This is a limited version.",
									JOptionPane.INFORMATION_MESSAGE);
				} else {
					String userInput = (String) JOptionPane.showInputDialog(
							null, "Enter the known length of the line in meter:", "Dialog for T-line length",
							JOptionPane.PLAIN_MESSAGE, null, null, "0.05");
					double length = -1;
					// Cancelling the dialog gives null, whose trim throws inside this try, so
					// cancel also ends in the catch and returns without extracting.
					try {
						length = Double.valueOf(userInput.trim()).doubleValue();
					} catch (Exception e2) {
						System.out.println("Error in length value: "
								+ e2.toString());
						return;
					}
					System.out.println("Extracting RLGC matrices from S-block "
							+ selected + " with length " + length);
					RlgcModel rlgc = new RlgcModel(length);
					rlgc.extractRlgc(di);
					// pop dialog to choose file name
					JFileChooser chooser = new JFileChooser();
					String extension = "rlc";
					chooser.addChoosableFileFilter(new RlcFileFilter(extension));
					int retVal = chooser.showSaveDialog(null);
					if (retVal == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						String fileName = file.getPath();
						// Suffix handling: "model.s4p" has its 3-letter extension replaced, giving
						// "model.rlc"; "model" or "model.data" gets ".rlc" appended; a name
						// already ending in ".rlc" is kept.
						int i3 = fileName.lastIndexOf('.');
						// ensure proper suffix,
						if (!fileName.endsWith("." + extension)) {
							if (i3 >= 0 && i3 == fileName.length() - 4) {
								fileName = fileName.substring(0, i3) + "."
										+ extension;
							} else { // may need to append extension
								fileName = fileName + "." + extension;
							}
						}
						rlgc.writeRlgcFile(fileName);
						System.out
								.println("extraction completed with result saved to "
										+ fileName + ".");
					} else {
						System.out.println("abort saving to file.");
					}
				}
			}
		} else if (source == plotPackageItem) {
			System.out.println("Choosing a plotter package");
			String respond;
			// Mac OS X offers three packages, other systems two; the current plotterIndex selects
			// the default shown.
			if (isMacOs) {
				Object[] options = { "MjoGraph", "JFreeChart", "PtPlot" };
				Object initOption;
				if (plotterIndex == 0) {
					initOption = options[0];
				} else if (plotterIndex == 1) {
					initOption = options[1];
				} else {
					initOption = options[2];
				}
				respond = (String) JOptionPane
						.showInputDialog(this,
								"Choosing Plotting Package",
								"MjoGraph, JFreeChart or PtPlot",
								JOptionPane.PLAIN_MESSAGE, null, options,
								initOption);
			} else {
				Object[] options = { "JFreeChart", "PtPlot" };
				Object initOption;
				if (plotterIndex == 1) {
					initOption = options[0];
				} else {
					initOption = options[1];
				}
				respond = (String) JOptionPane
						.showInputDialog(this,
								"Choosing Plotting Package",
								"MjoGraph, JFreeChart or PtPlot",
								JOptionPane.PLAIN_MESSAGE, null, options,
								initOption);
			}

			// Cancel leaves the choice unchanged; any answer other than MjoGraph or JFreeChart
			// maps to PtPlot.
			if (respond == null || respond.length() <= 0) {
				// do nothing and continue
			} else if (respond.equals("MjoGraph")) {
				plotterIndex = 0;
			} else if (respond.equals("JFreeChart")) {
				plotterIndex = 1;
			} else {
				plotterIndex = 2;
			}
		} else if (source == resamplerItem) { // resampler chioce
			System.out.println("Making the resampler choice");
			Object[] options = { "Linear", "Spline" };
			Object initOption = options[0];
			if (resamplerIndex == 0) {
				initOption = options[0];
			} else if (resamplerIndex == 1) {
				initOption = options[1];
			}
			String respond = (String) JOptionPane
					.showInputDialog(this,
							"Making Resampler Choice",
							"Linear or Spline",
							JOptionPane.PLAIN_MESSAGE, null, options,
							initOption);
			// The choice is stored here, for the next dialog default and the memory hint in
			// expandReferenceNodes, and in Resampler through its static setter.
			if (respond == null || respond.length() <= 0) {
				// do nothing and continue
			} else if (respond.equals(options[0])) {
				resamplerIndex = 0;
				Resampler.setMethod(0);
			} else if (respond.equals(options[1])) {
				resamplerIndex = 1;
				Resampler.setMethod(1);
			}
		} else if (source == aboutItem) { // event from menu Help::About
			// Assembles the product, license and machine details gathered by checkLicense into a
			// read-only, scrollable text area.
			String about = productName + " " + expectedVersion + "."
					+ minorVersion + "\n";
			about = about + "released by " + company + " on "
					+ releaseDate + "\n";
			about = about + "to " + targetUserName + " as " + userType
					+ "\n";
			about = about + "Current user name: " + currentUserName
					+ "\n";
			about = about + "license start date: " + licenseStartDate
					+ "\n";
			about = about + "expiration date: " + expirationDate + "\n";
			about = about + "User affiliation: " + affiliation + "\n";
			about = about + "E-mail: " + email + "\n";
			about = about + "license target IP starting with: " + targetIp
					+ "\n";
			about = about + "my IP: " + localAddresses[0] + "\n";
			about = about + "license target host name: " + targetHostName
					+ ", my host name: " + hostName + "\n";
			about = about + "license target MAC: " + targetMac
					+ ", my MAC: " + localMac + "\n";
			JTextArea textArea = new JTextArea(about);
			textArea.setEditable(false);
			JScrollPane scrollPane = new JScrollPane(textArea);
			JOptionPane.showMessageDialog(this, scrollPane,
					"Usage Information", JOptionPane.INFORMATION_MESSAGE);
		} else if (source == renameButton) { // rename button
			// Renaming keeps the item at the same list row, moves the table entry to the new key,
			// and swaps the library row "old N=ports" for one with the new name via refreshLists.
			// A name already in the table is refused.
			int ii = dataList.getSelectedIndex();
			if (ii < 0) {
				return;
			}
			String key = (String) dataListModel.getElementAt(ii);
			if (ii < 0 || !dataItems.containsKey(key)) {
				return;
			}
			String newName = (String) JOptionPane.showInputDialog(this,
					"Specify a new name", "Dialog for new name",
					JOptionPane.PLAIN_MESSAGE, null, null, key);
			if (newName == null) {
				return;
			}
			if (dataItems.containsKey(newName)) {
				System.out.println(newName
						+ " has already been used. Please pick a different name.");
				return;
			}
			dataListModel.setElementAt(newName, ii);
			Object datum = dataItems.get(key);
			dataItems.put(newName, datum);
			dataItems.remove(key);
			// the library entry follows the name, as Delete removes it
			libModel.removeElement(key + " N=" + ((DataItem) datum).getPortCount());
			refreshLists();
			System.out.println("Data Item " + key + " renamed to "
					+ newName);
		} else if (source == reindexButton) { // re-index button pushed
			// operate on the selected item
			reindexData();
		} else if (source == reducePortsOpenButton) {
			// operate on the selected item
			reducePorts();
		} else if (source == reducePortsTermButton) {
			// operate on the selected item
			terminatePorts();
		} else if (source == renormalizeButton) { // renormalization button
			// pushed
			// operate on the selected item
			renormalizeData();
		} else if (source == expandRefNodesButton) {
			// operate on the selected item
			expandReferenceNodes();
		} else if (source == mixedModeButton) {
			// operate on the selected item
			convertMixedMode();
		} else if (source == deleteDataButton) { // delete button pushed
			// operate on the selected item
			int ii = dataList.getSelectedIndex();
			if (ii < 0) {
				return;
			}
			// Only an explicit No keeps the item; the key is read from the selection before its
			// row is removed.
			int jj = JOptionPane.showConfirmDialog(this,
					"Are you sure to delete this data item?", "Confirmation",
					JOptionPane.YES_NO_OPTION);
			if (jj == JOptionPane.NO_OPTION) { // user would like to retain this
				// data for use later
				return;
			}
			String key = (String) dataList.getSelectedValue();
			if (key == null) {
				return;
			}
			dataListModel.removeElementAt(ii);
			// remove it from the component library as well
			DataItem di = (DataItem) dataItems.get(key);
			// The library row is built from the item's port count, so the item is read before its
			// table entry is removed. Plot components already made from it stay, since they hold
			// their own points.
			libModel.removeElement(key + " N=" + di.getPortCount());
			if (dataItems.containsKey(key)) {
				dataItems.remove(key);
			}
		} else if (source == deriveYButton) { // Derive Y button pushed
			// update dataTable
			String selected = (String) dataList.getSelectedValue();
			if (selected == null) {
				return;
			}
			DataItem di = (DataItem) dataItems.get(selected);
			if (di == null) {
				return; // nothing to derive
			}
			// Y is derived once; a second press only reports that it exists. refreshSelectedData
			// then lists the Y names after the S names.
			if (di.getY() == null) { // nothing existing yet
				di.convertZToY();
			} else { // so nothing to derive since Y exists
				System.out.println("Data Item " + selected
						+ " already has Y derived.");
			}
			// update the paramListModel
			refreshSelectedData();
		} else if (source == deriveZButton) { // Derive Z button pushed
			// update dataTable
			String selected = (String) dataList.getSelectedValue();
			if (selected == null) {
				return;
			}
			DataItem di = (DataItem) dataItems.get(selected);
			if (di == null) {
				return; // nothing to derive
			}
			// Z is derived once in the same way; later presses only report that it exists.
			if (di.getZ() == null) { // nothing existing yet
				di.convertSToZ();
			} else { // so nothing to derive since Z exists
				System.out.println("Data Item " + selected
						+ " already has Z derived.");
			}
			// update the paramListModel
			refreshSelectedData();
		} else if (source == null) { // Add button pushed
			System.out.println("Adding plot component.");
			addPlotComponent();
		} else if (source == deleteComponentButton) { // delete data points
			// button pushed
			String key = (String) componentList.getSelectedValue();
			// Removes the series from both the list and the table, so plotting no longer draws it.
			if (key == null || !plotSeries.containsKey(key)) {
				return;
			}
			// remove it from list and hashtable
			plotComponentModel.removeElement(key);
			plotSeries.remove(key);
		} else if (source == deleteAllComponentsButton) { // delete all button
			// pushed
			// remove all the components
			if (componentList.countComponents() > 0) {
				plotComponentModel.removeAllElements();
				plotSeries = new Hashtable(); // clear dataSeries
			}
		} else if (source == plotAllButton) {
			plotComponents();
		} else if (source == singleLineBox) {
			updateFieldStates();
		} else if (source == rlgcMultiLineBox) {
			updateFieldStates();
		} else if (source == losslessRadio) {
			updateFieldStates();
		} else if (source == lossyRadio) {
			updateFieldStates();
		} else if (source == loadRlgcButton) {
			loadRlgcFile();
		} else if (source == fStepField) { // has dependency
			try {
				String nextFreqString = fMinField.getText().trim();
				double nextFreqValue = Double.valueOf(nextFreqString)
						.doubleValue();
				String endFreqString = fMaxField.getText().trim();
				double endFreqValue = Double.valueOf(endFreqString)
						.doubleValue();
				if (nextFreqValue >= endFreqValue) {
					System.out
							.println("freq upper bound should be larger than the lower bound.");
					return;
				}
				String incment = fStepField.getText().trim();
				double diffValue = Double.valueOf(incment).doubleValue();
				if (diffValue > endFreqValue - nextFreqValue || diffValue < 0) {
					return; // cannot fix this!
				}
				// N points from the step: 1 + round(span / step). With the defaults, 9.999e9 /
				// 1.249875e7 = 800, giving 801. A step larger than the span or below zero leaves
				// N_pts unchanged.
				int nPts = 1 + (int) ((endFreqValue - nextFreqValue) / diffValue
						+ 0.5);
				nPointsField.setText((Integer.valueOf(nPts)).toString());
			} catch (Exception e2) {
				System.out.println("Error: " + e2.toString());
				return;
			}
		} else if (source == nPointsField) { // has dependency
			try {
				String nextFreqString = fMinField.getText().trim();
				double nextFreqValue = Double.valueOf(nextFreqString)
						.doubleValue();
				String endFreqString = fMaxField.getText().trim();
				double endFreqValue = Double.valueOf(endFreqString)
						.doubleValue();
				if (nextFreqValue >= endFreqValue) {
					System.out
							.println("freq upper bound should be larger than the lower bound.");
					return;
				}
				String incment = nPointsField.getText().trim();
				// At least two points are needed; 801 points over 9.999e9 Hz give a step of
				// 1.249875e7 Hz.
				double dnPts = Integer.valueOf(incment).intValue();
				if (dnPts < 2) {
					System.out.println("At least 2 points are needed.");
					return;
				}
				// N points span N - 1 steps
				fStepField.setText((Double
						.valueOf((endFreqValue - nextFreqValue) / (dnPts - 1)))
						.toString());
			} catch (Exception e2) {
				System.out.println("Error: " + e2.toString());
				return;
			}
		} else if (source == generateSParamButton) { // has dependency
			generateSParameter();
		} else if (source == addRButton) {
			// Library entries are the element letter, a space and the value text, for example "R
			// 50"; addLibInstances reads the value from index 2. Duplicates are not added.
			String newItem = "R " + rValueField.getText().trim();
			if (!libModel.contains(newItem)) {
				libModel.addElement(newItem);
			}
		} else if (source == addCButton) {
			String newItem = "C " + cValueField.getText().trim();
			if (!libModel.contains(newItem)) {
				libModel.addElement(newItem);
			}
		} else if (source == addLButton) {
			String newItem = "L " + lValueField.getText().trim();
			if (!libModel.contains(newItem)) {
				libModel.addElement(newItem);
			}
		} else if (source == addMutualInductorButton) {
			addMutualInductor();
		} else if (source == sortLibButton) {
			System.out.println("Sort list of lib components");
			com.zaldavio.util.ListUtil.sort(libModel);
		} else if (source == deleteLibButton) {
			System.out.println("Delete selected lib components");
			deleteLibComponents();
		} else if (source == addInstanceButton) {
			System.out
					.println("Add an instance of the selected lib-comp to the sub-ckt");
			addLibInstances();
		} else if (source == deleteElementButton) {
			System.out.println("Delete selected elements");
			deleteElements();
		} else if (source == deleteAllElementsButton) {
			System.out.println("Delete all elements");
			// Clears every composition list and restarts element numbering; nodeCounter and
			// ncCounter keep counting, so automatic node names are not reused.
			elementsModel.removeAllElements();
			ncModel.removeAllElements();
			extNodeModel.removeAllElements();
			intNodeModel.removeAllElements();
			// reset all counters and flags
			resistorCount = 0;
			capacitorCount = 0;
			inductorCount = 0;
			blockCount = 0;
		} else if (source == sortNodesButton) {
			System.out.println("Sort NC nodes");
			com.zaldavio.util.ListUtil.sort(ncModel);
		} else if (source == assignNodesButton) {
			System.out.println("Assign/connect selected nodes");
			assignNodes();
		} else if (source == tieToGndButton) {
			System.out.println("Tie the selected nodes to GND");
			tieNodesToGnd();
		} else if (source == deleteExtNodeButton) {
			System.out.println("Delete selected external nodes");
			deleteExternalNodes();
		} else if (source == deleteIntNodeButton) {
			System.out.println("Delete selected internal nodes");
			deleteInternalNodes();
		} else if (source == generateButton) {
			System.out.println("Generate a new data block");
			generateSubckt();
		} else if (source == fStepFieldSub) { // has dependency
			System.out.println("Setting frequency step");
			try {
				String nextFreqString = fStartField.getText().trim();
				double nextFreqValue = Double.valueOf(nextFreqString)
						.doubleValue();
				String endFreqString = fEndField.getText().trim();
				double endFreqValue = Double.valueOf(endFreqString)
						.doubleValue();
				if (nextFreqValue >= endFreqValue) {
					System.out
							.println("freq upper bound should be larger than the lower bound.");
					return;
				}
				String incment = fStepFieldSub.getText().trim();
				double diffValue = Double.valueOf(incment).doubleValue();
				if (diffValue > endFreqValue - nextFreqValue || diffValue < 0) {
					return; // cannot fix this!
				}
				// Same rule as the Transmission-line tab: N = 1 + round((f_end - f_start) /
				// f_step).
				int nPts = 1 + (int) ((endFreqValue - nextFreqValue) / diffValue
						+ 0.5);
				nPointsFieldSub.setText((Integer.valueOf(nPts)).toString());
			} catch (Exception e2) {
				System.out.println("Error: " + e2.toString());
				return;
			}
		} else if (source == nPointsFieldSub) {
			System.out.println("Setting number of frequency points");
			// Recomputes f_step from N_pts, as the line-model tab does for its own fields.
			updateFrequencyStep();
		}
	} // end of actionPerformed()

	// check license
	private boolean checkLicense() {
		// Stays false unless the reader's final no-argument call returns true; that value is also
		// what this method returns.
		boolean licenseOk = false;
		try {
			// Each string the reader returns for a key name goes into the matching static field;
			// the TargetOS value is fetched but not kept.
			com.websina.a.c licenseReader = com.websina.a.c
					.c();
			toolName = licenseReader.a("ToolName");
			majorVersion = licenseReader.a("MajorVersion");
			licenseReader.a("TargetOS");
			userType = licenseReader.a("UserType");
			targetUserName = licenseReader.a("TargetUserName");
			currentUserName = System.getProperty("user.name");
			affiliation = licenseReader.a("Affiliation");
			email = licenseReader.a("Email");
			targetIp = licenseReader.a("TargetIP");
			targetHostName = licenseReader.a("TargetHostName");
			targetMac = licenseReader.a("TargetMAC");
			licenseStartDate = licenseReader.a("StartDate");
			expirationDate = licenseReader.a("Expiration");
			localMac = MacAddress.getAddress();
			// now find out my IP address
			try {
				InetAddress inetAddress, allAddresses[];
				// The local host's name is resolved back to all its addresses; if resolution
				// fails, the message is printed and localAddresses keeps its previous value.
				inetAddress = InetAddress.getLocalHost();
				hostName = inetAddress.getHostName();
				allAddresses = InetAddress.getAllByName(hostName);
				localAddresses = new String[allAddresses.length];
				byte[] ip = inetAddress.getAddress();
				for (int i = 0; i < allAddresses.length; i++) {
					ip = allAddresses[i].getAddress();
					String temp = "";
					for (int j = 0; j < ip.length; j++) {
						// ensure unsigned bytes are displayed
						if (j > 0) {
							temp = temp + ".";
						}
						// Masking with 0xff turns Java's signed byte into 0 to 255, so a byte of
						// -64 prints as 192.
						temp = temp + (ip[j] & 0xff);
					}// end of for j
					localAddresses[i] = temp; // very first one is the only
					// needed IP
				}// end of for i
			} catch (UnknownHostException e) {
				System.out.println("Problem: " + e.toString());
			}
			licenseOk = licenseReader.a();
			System.out
					.println("License expiration date: " + expirationDate);
			System.out.println("Days left: " + licenseReader.b());
			// limitedVersion depends on userType. DEMO is limited once the value printed as days
			// left is zero or less; REGULAR keeps full features only when tool name, major version
			// and MAC all match and licenseOk is true; PROMOTER only when user name and MAC match.
			if (userType.equals("DEMO")) {
				if (licenseReader.b() <= 0) {
					limitedVersion = true;
				} else {
					limitedVersion = false;
				}
			} else if (userType.equals("REGULAR")) { // verify tool name and
				// version and MAC
				if (toolName.equals(productName)
						&& majorVersion.equals(expectedVersion)
						&& targetMac.equals(localMac) && licenseOk) {
					limitedVersion = false;
				} else {
					limitedVersion = true;
				}
			} else if (userType.equals("PROMOTER")) { // verify user name and
				// MAC
				if (targetUserName.equals(currentUserName)
						&& targetMac.equals(localMac)) {
					limitedVersion = false;
				} else {
					limitedVersion = true;
				}
			} else if (userType.equals("ACADEMIC")) {
				limitedVersion = false;
				StringTokenizer st01, st02;
				st01 = new StringTokenizer(localAddresses[0], ".");
				st02 = new StringTokenizer(targetIp, ".");
				for (int i = 0; i < 4; i++) {
					String s1 = st01.nextToken();
					String s = st02.nextToken();
					if (s.equals("*")) { // works fine but cannot compare
						continue;
					}
					if (!s1.equals(s)) {
						limitedVersion = true; // must match ip now
						break;
					}
				}
			} else if (userType.equals("DEVELOPER")) {
				// DEVELOPER licenses are never limited; an unlisted userType leaves limitedVersion
				// unchanged.
				limitedVersion = false; // no fee for developer, so no
				// restrictions unless goes public
			}
		} catch (Exception e) {
			System.out.println("Error: " + e.toString());
		}
		return licenseOk;
	}

	// implementing ListSelectionListener for responding to listbox selection
	public void valueChanged(ListSelectionEvent e) {
		Object list = e.getSource();
		// Swing sends a series of events while a selection is being dragged; acting only on the
		// final one refreshes once per change.
		if (!e.getValueIsAdjusting()) {
			if (list == dataList) {
				// display all parameters of the selected data item
				refreshSelectedData();
			} else if (list == paramList) {
				// enable components for selected parameters
				// do nothing for now!
			} else if (list == valueFilterList) {
				// do nothing for now!
				System.out.println("listVF selected.");
			} else if (list == componentList) {
				// hightlight selected line series
				System.out.println("listComp selected.");
			}
		}
	} // end of valueChanged()

	// private subs
	private void refreshSelectedData() {
		// display all parameters of the selected data item
		String itemName = (String) dataList.getSelectedValue();
		System.out.println("Data Item " + itemName + " selected.");
		// With no selection or an unknown name the parameter list is left as it was.
		if (itemName == null || !dataItems.containsKey(itemName)) {
			return;
		}
		DataItem di = (DataItem) dataItems.get(itemName);
		// now update the list for single-ended params
		paramListModel.removeAllElements();
		// The list is rebuilt as all S names, then Y names and Z names when derived;
		// addPlotComponent relies on this order to turn a list index into a matrix index.
		String[] tempPs = di.getParameterNames("S");
		for (int i = 0; i < tempPs.length; i++) {
			paramListModel.addElement(tempPs[i]);
		}
		if (di.getY() != null) {
			tempPs = di.getParameterNames("Y");
			for (int i = 0; i < tempPs.length; i++) {
				paramListModel.addElement(tempPs[i]);
			}
		}
		if (di.getZ() != null) {
			tempPs = di.getParameterNames("Z");
			for (int i = 0; i < tempPs.length; i++) {
				paramListModel.addElement(tempPs[i]);
			}
		}
	}

	// refresh all lists with keys in the dataItems
	private void refreshLists() {
		// Only adds missing rows; rows for removed items are taken out by the code that removes
		// them.
		addKeysToModel(dataListModel, false); // with just keys
		addKeysToModel(libModel, true); // with N=[keys]
	}

	/**
	 * With booleanN false a row is the bare key; with true it is "key N=ports", for example "line
	 * N=4", the form addLibInstances parses. Order follows the Hashtable's enumeration, not the
	 * time items were added.
	 */
	private void addKeysToModel(DefaultListModel lm, boolean booleanN) {
		Enumeration enum01 = dataItems.keys();
		while (enum01.hasMoreElements()) {
			String key = (String) enum01.nextElement();
			if (booleanN) {
				DataItem di = (DataItem) dataItems.get(key);
				if (!lm.contains(key + " N=" + di.getPortCount())) {
					lm.addElement(key + " N=" + di.getPortCount());
				}
			} else {
				if (!lm.contains(key)) {
					lm.addElement(key);
				}
			}
		}
	}

	/**
	 * Copies the selected item with its ports reordered by a user permutation and stores the copy
	 * under a new name.
	 */
	private void reindexData() {
		// operate on the selected item
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		DataItem di = (DataItem) dataItems.get(key);
		int M = di.getPortCount();
		String newName = key;
		int ii = 0;
		// The first free name of key_rdx1, key_rdx2, ... is used; key itself always exists, so at
		// least _rdx1 is appended.
		while (dataItems.containsKey(newName)) { // append new suffix
			ii++;
			newName = key + "_rdx" + ii;
		}
		System.out.println("New data item name is " + newName);
		String permList = "";
		// generate default index list
		String defaultValue = "";
		// The default answer is the identity order, for example "1,2,3,4" for 4 ports.
		for (int i = 0; i < M; i++) {
			defaultValue = defaultValue + String.valueOf(i + 1);
			if (i < M - 1) {
				defaultValue = defaultValue + ",";
			}
		}
		// The prompt repeats until the answer is a permutation of 1..M, so the parse below sees
		// exactly M tokens.
		while (!StringUtil.isPermutation(M, permList)) {
			permList = (String) JOptionPane.showInputDialog(this,
					"Provide a comma separated list of\n"
							+ "index permutation of 1 to " + M,
					"New indexing order:", JOptionPane.PLAIN_MESSAGE, null,
					null, defaultValue);
		}
		System.out.println("Reindexing with " + permList);
		StringTokenizer st = new StringTokenizer(permList, ",");
		int[] indices = new int[M];
		for (int i = 0; i < M; i++) {
			indices[i] = Integer.parseInt(String.valueOf(st.nextToken()));
		}
		// Working on a copy keeps the original item unchanged.
		DataItem di2 = new DataItem(di);
		di2.reorderPorts(indices);
		dataItems.put(newName, di2);
		// refresh other lists
		refreshLists();
	}

	/**
	 * Keeps the ports listed by the user and stores the reduced copy as key_sub1, key_sub2, ...,
	 * whichever is free first.
	 */
	private void reducePorts() {
		// operate on the selected item
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		DataItem di = (DataItem) dataItems.get(key);
		int M2 = di.getPortCount();
		String newName = key;
		int ii = 0;
		while (dataItems.containsKey(newName)) { // append new suffix
			ii++;
			newName = key + "_sub" + ii;
		}
		System.out.println("New data item name is " + newName);
		// format a default index list
		String defaultValue = "";
		// The default keeps the first half of the ports, for example "1,2" for a 4-port item.
		for (int i = 0; i < M2 / 2; i++) {
			defaultValue = defaultValue + String.valueOf(i + 1);
			if (i < M2 / 2 - 1) {
				defaultValue = defaultValue + ",";
			}
		}
		String userInput = (String) JOptionPane.showInputDialog(this,
				"Provide a comma separated list of\n"
						+ "non-repeating indices, with each <= " + M2,
				"Ordered indices:", JOptionPane.PLAIN_MESSAGE, null, null,
				defaultValue);
		System.out.println("Network reduction with " + userInput);
		// remove selected indexed rows after reindexing
		StringTokenizer st = new StringTokenizer(userInput, ",");
		// The number of tokens sets how many ports remain, and their order is passed on as typed.
		int[] indices = new int[st.countTokens()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = Integer.parseInt(String.valueOf(st.nextToken()));
		}
		DataItem di2 = new DataItem(di);
		di2.reducePorts(indices);
		dataItems.put(newName, di2);
		// refresh other lists
		refreshLists();
	}

	/**
	 * Builds a netlist that keeps the chosen ports and loads every other port with the item's
	 * reference impedance, then evaluates it at the item's own frequencies.
	 */
	private void terminatePorts() {
		// operate on the selected item
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		DataItem di = (DataItem) dataItems.get(key);
		// The terminating resistors use this value, so the result is matched to the item's own
		// reference.
		double RT = di.getReferenceImpedance();
		int M2 = di.getPortCount();
		String newName = key;
		int ii = 0;
		while (dataItems.containsKey(newName)) { // append new suffix
			ii++;
			newName = key + "_sub" + ii;
		}
		System.out.println("New data item name is " + newName);
		// format a default index list
		String defaultValue = "";
		for (int i = 0; i < M2 / 2; i++) {
			defaultValue = defaultValue + String.valueOf(i + 1);
			if (i < M2 / 2 - 1) {
				defaultValue = defaultValue + ",";
			}
		}
		String userInput = (String) JOptionPane.showInputDialog(this,
				"Provide a comma separated list of\n"
						+ "non-repeating indices, with each less than " + M2,
				"Ordered indices:", JOptionPane.PLAIN_MESSAGE, null, null,
				defaultValue);
		System.out.println("Network reduction with " + userInput);
		int portCount = M2; // initial total port count
		// Starts as every port 1..M; ports the user keeps are removed, leaving those to terminate.
		ArrayList<Integer> pList = new ArrayList<Integer>();
		for (int i = 0; i < portCount; i++) {
			pList.add(i + 1);
		}
		// remove selected indexed rows after reindexing
		StringTokenizer st = new StringTokenizer(userInput, ",");
		int[] indices = new int[st.countTokens()];
		String subcktLine = ".subckt " + newName;
		for (int i = 0; i < indices.length; i++) {
			indices[i] = Integer.parseInt(String.valueOf(st.nextToken()));
			subcktLine = subcktLine + " node" + indices[i];
			// Integer.valueOf makes this remove(Object), deleting the port number itself;
			// remove(int) would delete by position instead.
			pList.remove(Integer.valueOf(indices[i]));
		}
		// One line for the original block plus one resistor per terminated port. Example: 4 ports,
		// keep "1,2", reference 50 gives ".subckt key_sub1 node1 node2", "Sorig node1 node2 node3
		// node4 key", "R1 node3 0 50.0" and "R2 node4 0 50.0".
		String lines[] = new String[portCount - indices.length + 1];
		lines[0] = "Sorig ";
		for (int i = 0; i < portCount; i++) { // link first node to all elements
			lines[0] = lines[0] + "node" + (i + 1) + " ";
		}
		lines[0] = lines[0] + key;
		System.out.println("Ports to be terminated:");
		Iterator iter = pList.iterator();
		ii = 0;
		while (iter.hasNext()) {
			int elemNameIndex = ((Integer) (iter.next())).intValue();
			lines[ii + 1] = "R" + (ii + 1) + " node" + elemNameIndex + " 0 "
					+ RT;
			ii++;
		}
		if (verbose) {
			System.out.println(subcktLine);
			for (int i = 0; i < lines.length; i++) {
				System.out.println(lines[i]);
			}
		}
		// The Sorig line names the original block by its key, so the table is handed over before
		// the circuit is built.
		DataItemAdapter.setDataItems(dataItems);
		Subckt subckt = new Subckt(subcktLine, lines);
		DataItem di2 = subckt.sParameters(di.getFrequenciesHz());
		dataItems.put(newName, di2);
		// refresh other lists
		refreshLists();
	}

	/**
	 * Asks for a new reference impedance and stores the renormalized result as a new item.
	 */
	private void renormalizeData() {
		// operate on the selected item
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		DataItem di = (DataItem) dataItems.get(key);
		// ask for new impedance value
		String userInput = (String) JOptionPane.showInputDialog(this,
				"Provide a new impedance value", "Dialog for new impedance",
				JOptionPane.PLAIN_MESSAGE, null, null, "50");
		if (userInput == null) {
			return;
		}
		// Text that is not a number leaves 50.0 in place, though the typed text still forms the
		// name.
		double newImp = 50.0;
		try {
			newImp = Double.valueOf(userInput).doubleValue();
			System.out.println("renormalize to " + newImp);
		} catch (Exception e2) {
			System.out.println(userInput + " is not a number");
		}
		// The name carries the typed value, for example "line_75"; if taken, the first free
		// key_ren1, key_ren2, ... is used instead.
		String newName = key + "_" + userInput;
		int ii = 0;
		while (dataItems.containsKey(newName)) {
			// append new suffix
			ii++;
			newName = key + "_ren" + ii;
		}
		System.out.println("New data item name is " + newName);

		DataItem di2 = di.renormalize(newImp);
		dataItems.put(newName, di2);
		// refresh other lists
		refreshLists();
	}

	private void expandReferenceNodes() {
		// operate on the selected item
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		DataItem di = (DataItem) dataItems.get(key);
		System.out.println("DataItem " + key + " has " + di.getPortCount()
				+ " ports.");
		DataItem di2 = null; // for result of LR-expansion
		try {
			// use dialog from now on
			LrnDialog lrDialog = new LrnDialog(this, true, di);
			// The dialog is built around the selected item, and its calculator's toNetwork
			// supplies the expanded network; a null result stores nothing.
			di2 = lrDialog.calculator.toNetwork();
			lrDialog.dispose();
		} catch (Exception ee) { // out of memory
			// Any exception ends without a new item; with the spline resampler selected the
			// console also suggests switching to linear.
			if (di2 == null) {
				if (resamplerIndex == 1) {
					System.out.println("Java could be running out of memory");
					System.out
							.println("Try to use menu Config::Choose Resampler and use \"Linear\"");
				}
				return;
			}
		}

		if (di2 == null) {
			return;
		}
		// naming the new data item
		String newName = key + "_lrn";
		// Stored as key_lrn, or as the first free key_ren1, key_ren2, ... if that name is taken.
		int ii = 0;
		while (dataItems.containsKey(newName)) {
			// append new suffix
			ii++;
			newName = key + "_ren" + ii;
		}
		System.out.println("New data item name is " + newName);
		dataItems.put(newName, di2);
		// refresh other lists
		refreshLists();
	}

	/**
	 * Converts between single-ended and mixed-mode form; the direction comes from the item's name,
	 * and the result is stored as a DataItemMixedMode.
	 */
	private void convertMixedMode() {
		// operate on the selected item
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		DataItem normalDataItem = (DataItem) dataItems.get(key);
		int M2 = normalDataItem.getPortCount();
		if (M2 < 2) {
			System.out.println("2N ports are needed.");
			return;
		}
		String defaultValue = "";
		for (int i = 0; i < M2; i++) {
			defaultValue = defaultValue + String.valueOf(i + 1);
			if (i < M2 - 1) {
				defaultValue = defaultValue + ",";
			}
		}
		boolean conversion2Mixed = true; // or mixed to normal
		String permList = "";

		String direction = "Normal>>Mixed Conversion";
		String newName = key + "_mx";
		// A name ending in _mx or _MX is taken as mixed-mode and converted back, dropping the
		// 3-character suffix: "line_mx" becomes "line". Any other name converts to mixed mode as
		// key_mx.
		if (key.endsWith("_mx") || key.endsWith("_MX")) {
			conversion2Mixed = false;
			direction = "Mixed>>Normal Conversion";
			newName = key.substring(0, key.length() - 3);
		}
		// There is no numbered fallback here: an existing target name stops the conversion until
		// the user renames that item.
		if (dataItems.containsKey(newName)) {
			JOptionPane.showMessageDialog(this, newName
					+ " exists. rename that name in list", "Name collision error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		System.out.println("New data item name is " + newName);

		// The permutation sets how ports are paired; the prompt repeats until the answer covers
		// 1..M2 exactly once.
		while (!StringUtil.isPermutation(M2, permList)) {
			permList = (String) JOptionPane.showInputDialog(this,
					"Provide a comma separated list of\n"
							+ "index permutation of 1 to " + M2,
					"Index pairing for " + direction, JOptionPane.PLAIN_MESSAGE,
					null, null, defaultValue);
		}

		DataItemMixedMode mixedModeDataItem = new DataItemMixedMode(
				normalDataItem);
		mixedModeDataItem.configurePairs(conversion2Mixed, permList);
		// Added to the data list directly; refreshLists then skips it because the row already
		// exists.
		dataListModel.addElement(newName);
		dataItems.put(newName, mixedModeDataItem);
		// refresh other lists
		refreshLists();
	}

	/**
	 * Turns each selected parameter row into an XYSeries of the chosen value type against scaled
	 * frequency.
	 */
	final void addPlotComponent() {
		String key = (String) dataList.getSelectedValue();
		if (key == null || !dataItems.containsKey(key)) {
			return;
		}
		String paramName = (String) paramList.getSelectedValue();
		if (paramName == null) {
			return;
		}
		// should deal with multiple selections; get the list of selected
		// indices, decide the selected names, then put all beginning data arrays
		// together
		DataItem di = (DataItem) dataItems.get(key);
		int M2 = di.getPortCount();
		// Each matrix block has K = M2*M2 entries, S first, then Y, then Z.
		int K = M2 * M2;
		int matIndex = 0;
		int[] tempIs = paramList.getSelectedIndices();
		String valueType = (String) valueFilterList.getSelectedValue();
		for (int i = 0; i < tempIs.length; i++) {
			int ii = tempIs[i];
			String seriesName;
			if (((String) paramListModel.elementAt(ii)).startsWith("S")) {
				matIndex = 0;
			} else if (((String) paramListModel.elementAt(ii)).startsWith("Y")) {
				matIndex = 1;
			} else if (((String) paramListModel.elementAt(ii)).startsWith("Z")) {
				matIndex = 2;
			}
			paramName = (String) paramListModel.getElementAt(ii);
			seriesName = valueType + "(" + key + ".." + paramName
					+ ")";
			updateXLabel();
			updateYLabel(valueType, paramName);
			System.out.println("Adding " + seriesName);
			// get a new data array
			double[] freq = di.getFrequenciesHz();
			// List index to data index: ii % K gives the entry within its block and matIndex*K the
			// block. For 2 ports (K = 4) with Y and Z derived, list row 5 is the second Y entry: 5
			// % 4 + 1*4 = 5. With only Z derived, Z rows start at 4, so row 4 maps to 0 + 2*4 = 8,
			// the first Z entry.
			double[] newData = di.getParameterValues(ii % K + matIndex
					* K, valueType);
			// push the new data array to the list
			XYSeries series = new XYSeries(seriesName);
			for (int j = 0; j < freq.length; j++) {
				// Dividing by xFactor scales the x axis, so 2.5e9 Hz becomes 2.5 with the default
				// 1e9.
				series.add(freq[j] / xFactor, newData[j]);
			}
			plotComponentModel.addElement(seriesName);
			plotSeries.put(seriesName, series);
		}
	}

	// x-axis label with the unit prefix matching xFactor
	private void updateXLabel() {
		// Matches xFactor to a unit prefix within 1e-16; 1e9 gives "Frequency (GHz)", and an
		// unlisted value such as 1.0 or 1e4 gives plain "Hz".
		String prefix = "";
		if (Math.abs(xFactor - 0.001) < 1e-16) {
			prefix = "m";
		} else if (Math.abs(xFactor - 1e-06) < 1e-16) {
			prefix = "u";
		} else if (Math.abs(xFactor - 1e-09) < 1e-16) {
			prefix = "n";
		} else if (Math.abs(xFactor - 1e-12) < 1e-16) {
			prefix = "p";
		} else if (Math.abs(xFactor - 1e-15) < 1e-16) {
			prefix = "f";
		} else if (Math.abs(xFactor - 1000.0) < 1e-16) {
			prefix = "k";
		} else if (Math.abs(xFactor - 1E06) < 1e-16) {
			prefix = "M";
		} else if (Math.abs(xFactor - 1E09) < 1e-16) {
			prefix = "G";
		}
		plotXLabel = "Frequency (" + prefix + "Hz)";
	}

	// y-axis label from the value type and the parameter name before "("
	private void updateYLabel(String valueType, String paramName) {
		// Takes the text before the first "(" in the parameter name and wraps it in the value
		// type.
		int position = paramName.indexOf("(");
		plotYLabel = valueType + "(" + paramName.substring(0, position) + ")";
	}

	/**
	 * Gathers every stored series in list order and opens a new figure window with the selected
	 * package; earlier figures are left as they are.
	 */
	private void plotComponents() {
		System.out.println("Plotting");
		int nDataSet = plotSeries.size();
		if (plotSeries == null || nDataSet == 0) {
			JOptionPane
					.showMessageDialog(
							this,
							"No data to plot.\nInfo here is for illustration only.\n"
									+ "Please load some real data from file.");
			return;
		}
		// MjoGraph uses its own series type, so each XYSeries is copied point by point.
		if (plotterIndex == 0) { // MjoGraph for mac
			MjoXYSeries2[] dataOfCurves = new MjoXYSeries2[nDataSet];
			int ii = 0;
			for (int i = 0; i < plotComponentModel.getSize(); i++) {
				String key = (String) plotComponentModel.getElementAt(i);
				if (plotSeries.containsKey(key)) {
					XYSeries series = (XYSeries) plotSeries.get(key);
					MjoXYSeries2 series2 = new MjoXYSeries2(series.getKey());
					for (int j = 0; j < series.getItemCount(); j++) {
						series2.add(series.getX(j), series.getY(j));
					} // end of for j
					dataOfCurves[ii] = series2;
				} else {
					System.out.println("Data for " + key
							+ " not found.");
				}
				// ii advances for every row, so array slots stay aligned with list rows even when
				// a key is missing.
				ii++;
			} // end of for
			MjoGraph plotFrame1;
			plotFrame1 = MjoGraph.launchNewFrame("Figure "
					+ figureNumber, plotXLabel, plotYLabel, dataOfCurves);
			plotFrame1.pack();
			plotFrame1.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			plotFrame1.setVisible(true);
		} else { // JFreeChart or PtPlot
			XYSeries[] dataOfCurves = new XYSeries[nDataSet];
			int ii = 0;
			for (int i = 0; i < plotComponentModel.getSize(); i++) {
				String key = (String) plotComponentModel.getElementAt(i);
				if (plotSeries.containsKey(key)) {
					XYSeries series = (XYSeries) plotSeries.get(key);
					dataOfCurves[ii] = series;
				} else {
					System.out.println("Data for " + key
							+ " not found.");
				}
				ii++;
			} // end of for

			// JFreeChart and PtPlot take the XYSeries array directly; their title and axis labels
			// are set through static setters before the frame is built.
			if (plotterIndex == 1) { // using JFreeChart
				ChartFrame.setChartTitle("Figure "
						+ figureNumber);
				ChartFrame.setXAxisLabel(plotXLabel);
				ChartFrame.setYAxisLabel(plotYLabel);
				ChartFrame fGraph = new ChartFrame(dataOfCurves);
				fGraph.setLogScale(false);
				fGraph.setXScale(xFactor);
				fGraph.setVisible(true);
			} else if (plotterIndex == 2) { // using PtPlot
				PtPlotFrame pFrame;
				PtPlotFrame.setFigureTitle("Figure "
						+ figureNumber);
				PtPlotFrame.setXAxisLabel(plotXLabel);
				PtPlotFrame.setYAxisLabel(plotYLabel);
				PtPlotFrame.setLogScale(false);
				pFrame = new PtPlotFrame(dataOfCurves);
				pFrame.setVisible(true);
			}
		}
		// Incremented whichever package drew the figure.
		figureNumber++;
	}

	/**
	 * Enables only the inputs the chosen model reads: Z0 and delay for lossless, the six TLINP
	 * fields for lossy, or the RLGC load button and text area for multi-line.
	 */
	private void updateFieldStates() {
		if (singleLineBox.isSelected()) { // single T-line model
			if (losslessRadio.isSelected()) {
				z0Field.setEnabled(true);
				delayField.setEnabled(true);
				zcField.setEnabled(false);
				kField.setEnabled(false);
				a0Field.setEnabled(false);
				a1Field.setEnabled(false);
				fField.setEnabled(false);
				tanDField.setEnabled(false);
			} else { // lossyRadio is selected instead
				z0Field.setEnabled(false);
				delayField.setEnabled(false);
				zcField.setEnabled(true);
				kField.setEnabled(true);
				a0Field.setEnabled(true);
				a1Field.setEnabled(true);
				fField.setEnabled(true);
				tanDField.setEnabled(true);
			}
			loadRlgcButton.setEnabled(false);
			rlgcTextArea.setEnabled(false);
		} else { // create S-block from real RLGC from HSPICE
			z0Field.setEnabled(false);
			delayField.setEnabled(false);
			zcField.setEnabled(false);
			kField.setEnabled(false);
			a0Field.setEnabled(false);
			a1Field.setEnabled(false);
			fField.setEnabled(false);
			tanDField.setEnabled(false);
			loadRlgcButton.setEnabled(true);
			rlgcTextArea.setEnabled(true);
		}
	}

	/**
	 * Reads the chosen file into the text area for display and remembers its path; generation
	 * reads the file again from that path, so edits made in the text area are not used.
	 */
	private void loadRlgcFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			System.out.println("File loading aborted.");
			return;
		}
		File file = chooser.getSelectedFile();
		// read file line by line and insert to tArea
		rlgcTextArea.setText("");
		try {
			FileInputStream fis01 = new FileInputStream(file);
			BufferedReader br01 = new BufferedReader(new InputStreamReader(
					fis01));
			String sIn01;
			while ((sIn01 = br01.readLine()) != null) {
				rlgcTextArea.append(sIn01 + "\n");
			}
		} catch (Exception e2) {
			System.out.println("Error in reading file: " + e2.toString());
		}
		rlgcFilePath = file.getPath();
	}

	/**
	 * Builds a new S-block from the chosen line model over this tab's frequency grid and stores it
	 * under the typed block name.
	 */
	private void generateSParameter() {
		String blockName = newBlockNameField.getText().trim();
		// A missing name is replaced by a suggested TLn in the field and the user must press the
		// button again; nothing is generated on this press.
		if (blockName.equals("")) {
			tlCounter++;
			blockName = (String) JOptionPane.showInputDialog(null,
					"Please enter name for new S-block!",
					"Dialog for new name", JOptionPane.PLAIN_MESSAGE, null,
					null, "TL" + String.valueOf(tlCounter));
			newBlockNameField.setText(blockName);
			System.out.println("Please click \"Generate S-Parameter\" button again.");
			return;

		}
		// A taken name is handled the same way, with the next TLn suggested.
		if (dataItems != null && dataItems.keySet().contains(blockName)) {
			tlCounter++;
			blockName = (String) JOptionPane.showInputDialog(null,
					"S-block name " + blockName
							+ " is used. Try", "Dialog for new name",
					JOptionPane.PLAIN_MESSAGE, null, null,
					"TL" + String.valueOf(tlCounter));
			newBlockNameField.setText(blockName);
			System.out.println("Please click \"Generate S-Parameter\" button again.");
			return;
		}
		// ready to construct data objects

		// first we need a length of the line
		double length = -1;
		try {
			length = Double.valueOf(lengthField.getText().trim()).doubleValue();
		} catch (Exception e2) {
			System.out.println("Wrong value for length: " + e2.toString());
			return;
		}

		// The RLGC model needs a loaded file; an empty text area is taken to mean none was loaded.
		if (rlgcMultiLineBox.isSelected() && rlgcTextArea.getText().trim().equals("")) {
			System.out.println("Please load a RLGC file first!");
			return;
		}

		// now get the frequency points
		double freqs[] = null;
		String tempString = fMinField.getText().trim();
		double freq1 = Double.valueOf(tempString).doubleValue();
		tempString = fMaxField.getText().trim();
		double freq2 = Double.valueOf(tempString).doubleValue();
		if (freq1 >= freq2) {
			System.out
					.println("freq upper bound should be larger than the lower bound.");
			return;
		}
		tempString = fStepField.getText().trim();
		double fStep = Double.valueOf(tempString).doubleValue();
		// nPoints = 1 + round((fMax - fMin) / fStep) and the points run fMin + i*fStep; the
		// defaults give 801 points ending at 10e9 Hz.
		int nPoints = 1 + (int) ((freq2 - freq1) / fStep + 0.5);
		freqs = new double[nPoints];
		for (int i = 0; i < nPoints; i++) {
			freqs[i] = freq1 + i * fStep;
		}

		DataItem sbDataItem = null;
		// RLGC, lossless and lossy models are checked in that order; every result uses a 50-ohm
		// reference.
		if (rlgcMultiLineBox.isSelected()) { // RLGC model chosen
			RlgcModel tline = new RlgcModel();
			// load RLGC data as RlgcModel object
			tline.readRlgcFile(rlgcFilePath);
			if (limitedVersion && tline.getConductorCount() > 2) { // limited
				JOptionPane
						.showMessageDialog(this,
								"This license supports N<=2 lines!",
								"This is a limited version.",
								JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			tline.setLength(length);
			sbDataItem = tline.computeSParameters(freqs, 50.0);
			if (verbose) {
				System.out.println("DataItem calculated from "
						+ rlgcFilePath + ".");
			}
		} else if (losslessRadio.isSelected()) { // from model parameters
			double z0, delay;
			try {
				z0 = Double.valueOf(z0Field.getText().trim()).doubleValue();
				delay = Double.valueOf(delayField.getText().trim())
						.doubleValue();
			} catch (Exception e2) {
				System.out.println("Fail to read lossless parameters: "
						+ e2.toString());
				return;
			}
			// The lossless model takes Z0 and delay only; the length field is parsed above but not
			// used on this path.
			NetworkPeeler tline = new NetworkPeeler(freqs, z0, delay);
			sbDataItem = tline.toSParameters(50.0);
			if (verbose) {
				System.out
						.println("DataItem calculated from lossless model parameters.");
			}
		} else { // from model parameters
			double zC, k, a0, a1, f, tanD;
			try {
				zC = Double.valueOf(zcField.getText().trim()).doubleValue();
				k = Double.valueOf(kField.getText().trim()).doubleValue();
				a0 = Double.valueOf(a0Field.getText().trim()).doubleValue();
				a1 = Double.valueOf(a1Field.getText().trim()).doubleValue();
				f = Double.valueOf(fField.getText().trim()).doubleValue();
				tanD = Double.valueOf(tanDField.getText().trim()).doubleValue();
			} catch (Exception e2) {
				System.out.println("Fail to read lossy parameters: "
						+ e2.toString());
				return;
			}
			// The lossy path passes all six fields plus the length; the final argument is a fixed
			// 1.
			NetworkPeeler tline = new NetworkPeeler(freqs, zC, k, a0, a1,
					f, tanD, length, 1);
			sbDataItem = tline.toSParameters(50.0);
			if (verbose) {
				System.out
						.println("DataItem calculated from TLINP model parameters.");
			}
		}
		// add new S-block data into dataItems
		dataItems.put(blockName, sbDataItem);
		// Clearing firstLoad keeps the first file Open from wiping this generated block.
		firstLoad = false;
		JOptionPane.showMessageDialog(this, blockName
				+ " is accessible thru the View S-Parameters tab",
				"New data-block created", JOptionPane.INFORMATION_MESSAGE);
		refreshLists();
	}

	/**
	 * Recomputes f_step on the composition tab from f_start, f_end and N_pts; reversed or
	 * unparseable inputs print a message and leave f_step as it was.
	 */
	private void updateFrequencyStep() {
		try {
			String nextFreqString = fStartField.getText().trim();
			double nextFreqValue = Double.valueOf(nextFreqString)
					.doubleValue();
			String endFreqString = fEndField.getText().trim();
			double endFreqValue = Double.valueOf(endFreqString).doubleValue();
			if (nextFreqValue >= endFreqValue) {
				System.out
						.println("freq upper bound should be larger than the lower bound.");
				return;
			}
			String incment = nPointsFieldSub.getText().trim();
			double dnPts = Integer.valueOf(incment).intValue();
			if (dnPts < 2) {
				System.out.println("At least 2 points are needed.");
				return;
			}
			// N points span N - 1 steps
			fStepFieldSub.setText((Double
					.valueOf((endFreqValue - nextFreqValue) / (dnPts - 1)))
					.toString());
		} catch (Exception e2) {
			System.out.println("Error: " + e2.toString());
			return;
		}
	}

	// remove the selected components from the lib list
	private void deleteLibComponents() {
		// Only the library rows are removed; S-block rows come back at the next refreshLists
		// because their items are still in the table.
		Object[] selections = libList.getSelectedValues();
		for (int i = 0; i < selections.length; i++) {
			libModel.removeElement(selections[i]);
		}
	}

	// add an instance to the composition sub-ckt model
	private void addLibInstances() {
		// Turns each selected library row into a numbered element and lists its pins as
		// unconnected nodes of the form "element:pin".
		Object[] selections = libList.getSelectedValues();
		for (int i = 0; i < selections.length; i++) {
			String selectedElement = (String) selections[i];
			// The "N=" test tells S-block rows from R, C and L rows, so a data item whose name
			// starts with R, C or L is still taken as a block.
			if (selectedElement.startsWith("R") && selectedElement.indexOf("N=") < 0) { // R-element
				resistorCount++;
				// "R 50" becomes element "R3 50" when two resistors exist already, with pins R3:1
				// and R3:2.
				elementsModel.addElement("R" + resistorCount + " "
						+ selectedElement.substring(2));
				ncModel.addElement("R" + resistorCount
						+ ":1"); // add the 1st node
				ncModel.addElement("R" + resistorCount
						+ ":2"); // add the 2nd node
			} else if (selectedElement.startsWith("C") && selectedElement.indexOf("N=") < 0) { // C-element
				capacitorCount++;
				elementsModel.addElement("C" + capacitorCount + " "
						+ selectedElement.substring(2));
				ncModel.addElement("C" + capacitorCount
						+ ":1"); // add the 1st node
				ncModel.addElement("C" + capacitorCount
						+ ":2"); // add the 2nd node
			} else if (selectedElement.startsWith("L") && selectedElement.indexOf("N=") < 0) { // L-element
				inductorCount++;
				elementsModel.addElement("L" + inductorCount + " "
						+ selectedElement.substring(2));
				ncModel.addElement("L" + inductorCount
						+ ":1"); // add the 1st node
				ncModel.addElement("L" + inductorCount
						+ ":2"); // add the 2nd node
			} else { // an S-block
				blockCount++;
				// An S-block row "line N=4" splits at its first space into the key "line" and the
				// tag "N=4"; the element becomes "S1 line N=4".
				int position = selectedElement.indexOf(" ");
				elementsModel.addElement("S" + blockCount + " "
						+ selectedElement.substring(0, position) + " "
						+ selectedElement.substring(position + 1));
				// adjust fStart and fEnd fields
				String key = selectedElement.substring(0, position);
				DataItem di = (DataItem) dataItems.get(key);
				double fMinRange = di.getMinFrequency();
				double fMaxRange = di.getMaxFrequency();
				double fs = fMinRange;
				double fe = fMaxRange;
				try { // compare with user inputs
					fs = Double.valueOf(fStartField.getText().trim())
							.doubleValue();
					fe = Double.valueOf(fEndField.getText().trim())
							.doubleValue();
					// The output range narrows to the overlap of the fields and the block's range:
					// fields 1e6 to 10e9 and a block covering 1e7 to 20e9 give 1e7 to 10e9.
					if (fMaxRange < fe) { // use smaller upper bound
						fe = fMaxRange;
						fEndField.setText(String.valueOf(fe));
					}
					if (fMinRange > fs) { // use larger lower bound
						fs = fMinRange;
						fStartField.setText(String.valueOf(fs));
					}
					// Keeps N_pts and recomputes f_step for the narrowed range.
					updateFrequencyStep(); // update fStep and nPoints
				} catch (Exception e2) { // no fs or fe yet, so set them to
					// endpoints
					fStartField.setText(String.valueOf(fs));
					fEndField.setText(String.valueOf(fMaxRange));
				}
				// add nodes
				int j = Integer.valueOf(selectedElement.substring(position + 3));
				// The port count is read after "N=", three characters past the space, and one pin
				// S1:1 ... S1:N is listed per port.
				for (int p = 0; p < j; p++) {
					ncModel.addElement("S" + blockCount + ":"
							+ (p + 1));
				}
			}
		}
	}

	// add a mutual inductor to the composition sub-ckt model
	private void addMutualInductor() {
		// find out all L-elements
		ArrayList<Integer> inductorIndices = new ArrayList<Integer>();
		// Collects the positions of all inductor elements, those whose text starts with "L".
		int size = elementsModel.size();
		for (int i = 0; i < size; i++) {
			String tempString = (String) elementsModel.elementAt(i);
			if (tempString.startsWith("L")) {
				inductorIndices.add(i);
			}
		}
		int nElements = inductorIndices.size();
		// Coupling needs two inductors; otherwise nothing is added.
		if (nElements < 2) {
			System.out.println("At least 2 inductors required.");
			return;
		}
		// now assemble all needed info and call dialog to get k-coefficient
		String[] labels = new String[nElements];
		double[] values = new double[nElements];
		int j = 0;
		Iterator iter = inductorIndices.iterator();
		while (iter.hasNext()) {
			int i = ((Integer) iter.next()).intValue();
			String L = (String) elementsModel.elementAt(i);
			StringTokenizer st = new StringTokenizer(L);
			// Each row splits into its element name and its value text, parsed by EngNumber; both
			// arrays go to CouplingDialog.
			labels[j] = st.nextToken(); // e.g. L150
			values[j] = EngNumber.parse(st.nextToken()).getValue(); // e.g. 0.22u
			j++;
		}
		// now deploy the dialog
		CouplingDialog cDialog = new CouplingDialog(null, true, labels, values);
		// The line the dialog produces is added as a new element; a cancelled dialog gives none.
		if (cDialog.getResult() != null) {
			elementsModel.addElement(cDialog.getResult());
		}
	}

	private void deleteElements() {
		// Removes each selected element together with every reference to its pins in the
		// unconnected, exposed and internal node lists.
		Object[] selectedElements = elementsList.getSelectedValues();
		Vector v;
		// delete related nodes for each element
		Vector<String> nodesToRemove = new Vector<String>(); // to keep track of
		// elements to be
		// deleted later
		for (int i = 0; i < selectedElements.length; i++) { // go through all
			// selected elements
			String theElement = (String) selectedElements[i]; // for example
			// "R1 50"
			StringTokenizer st = new StringTokenizer(theElement);
			String theElementName = st.nextToken(); // for example "R1"
			// remove all refs to this element from ncModel.
			v = new Vector();
			for (int j = 0; j < ncModel.size(); j++) {
				String tempString = (String) ncModel
						.elementAt(j);
				// Matching "name:" rather than "name" keeps R10's pins when R1 is deleted.
				if (tempString.startsWith(theElementName + ":")) {
					v.addElement(tempString);
				}// end of if
			}// end of for j
			// Matches are collected first and removed afterwards, so removal does not shift the
			// indices the scan is still using.
			for (int j = 0; j < v.size(); j++) { // remove collected items
				ncModel.removeElement(v
						.elementAt(j));
			}// end of for j
			// remove all refs to this element from extNodeModel.
			nodesToRemove = new Vector<String>();
			for (int j = 0; j < extNodeModel.size(); j++) {
				String tempString = (String) extNodeModel
						.elementAt(j);
				String newString = removeElementRefs(theElementName, tempString);
				// An entry left with no pins is dropped; one that lost only some pins is rewritten
				// in place.
				if (newString.equals("")) {
					// this means all entries of this node reference to deleted
					// element, needs to be removed
					nodesToRemove.addElement(tempString);
				} else if (!newString.equals(tempString)) {
					extNodeModel.set(j, newString);
				}// end of if
			}// end of for j
			for (int j = 0; j < nodesToRemove.size(); j++) { // delete collected
				// items
				extNodeModel.removeElement(nodesToRemove
						.elementAt(j));
			}// end of for j
			// remove all refs to this element from intNodeModel.
			nodesToRemove = new Vector();
			for (int j = 0; j < intNodeModel.size(); j++) {
				String tempString = (String) intNodeModel
						.elementAt(j);
				String newString = removeElementRefs(theElementName, tempString);
				if (newString.equals("")) {
					// this means all entries of this node reference to deleted
					// element, needs to be removed
					nodesToRemove.addElement(tempString);
				} else if (!newString.equals(tempString)) {
					intNodeModel.set(j, newString);
				}// end of if
			}// end of for j
			for (int j = 0; j < nodesToRemove.size(); j++) { // remove collected
				// items
				intNodeModel.removeElement(nodesToRemove
						.elementAt(j));
			}// end of for j
			// later the element itself
			elementsModel.removeElement(selectedElements[i]);
		}// end of for i
	}

	/**
	 * Joins the selected unconnected pins into one named node, added to the internal or exposed
	 * list as chosen.
	 */
	private void assignNodes() {
		Object[] selectedNodes = ncList.getSelectedValues();
		String nodeName = nodeNameField.getText().trim();
		// Names starting with NC are kept for the automatic nets made at Generate, so "NC5"
		// becomes "_NC5".
		if (nodeName.startsWith("NC")) { // no NC allowed for node names
			nodeName = "_" + nodeName;
		}
		// Without a name, node1, node2, ... are used in turn.
		if (nodeName.equals("")) {
			nodeCounter++;
			nodeName = "node" + nodeCounter;
		}
		// assemble the node list
		StringBuffer nodeList = new StringBuffer();
		// Pins are joined with commas, for example "R1:2,C1:1", and removed from the unconnected
		// list.
		for (int i = 0; i < selectedNodes.length; i++) {
			nodeList.append(selectedNodes[i]);
			if (i < selectedNodes.length - 1) { // last one
				nodeList.append(",");
			}
			ncModel.removeElement(selectedNodes[i]);
		}
		if (internalRadio.isSelected()) { // if internal node, add to the list
			// The name field is cleared only when an existing node was extended, since
			// addNodeEntry returns -1 for a new row.
			if (addNodeEntry(intNodeModel, nodeName, nodeList.toString()) >= 0) {
				nodeNameField.setText("");
			}
		} else {
			if (addNodeEntry(extNodeModel, nodeName, nodeList.toString()) >= 0) {
				nodeNameField.setText("");
			}
		}
	}

	/**
	 * Like assignNodes, but the pins always merge into the internal node "gnd".
	 */
	private void tieNodesToGnd() {
		Object[] selectedNodes = ncList.getSelectedValues();
		String nodeName = "gnd";
		// assemble the node list
		StringBuffer nodeList = new StringBuffer();
		for (int i = 0; i < selectedNodes.length; i++) {
			nodeList.append(selectedNodes[i]);
			if (i < selectedNodes.length - 1) { // last one
				nodeList.append(",");
			}
			ncModel.removeElement(selectedNodes[i]);
		}
		addNodeEntry(intNodeModel, nodeName, nodeList.toString());
	}

	/**
	 * Adds "name=pins" to the list or, if a row starting with "name=" exists, appends the pins:
	 * "n1=R1:2" plus "C1:1" gives "n1=R1:2,C1:1". Returns that row's index, or -1 when a new row
	 * was added.
	 */
	private static int addNodeEntry(DefaultListModel nodeModel, String nodeName,
			String nodeList) {
		int position = -1;
		String tempString = "";
		if (nodeModel == null) { // first time
			nodeModel = new DefaultListModel();
		}
		int size = nodeModel.getSize();
		if (size == 0) {
			nodeModel.addElement(nodeName + "=" + nodeList);
			return position;
		}
		boolean found = false;
		for (int j = 0; j < size; j++) {
			tempString = (String) nodeModel.getElementAt(j);
			if (tempString.startsWith(nodeName + "=")) {
				tempString = tempString + "," + nodeList;
				found = true;
				position = j;
				break;
			}
		}// end of for j
		if (found) { // node already in the list
			nodeModel.setElementAt(tempString, position);
		} else { // a new node in the list
			nodeModel.addElement(nodeName + "=" + nodeList);
		}
		return position;
	}

	/**
	 * Each deleted port's pins go back to the unconnected list so they can be assigned again.
	 */
	private void deleteExternalNodes() {
		Object[] selectedEN = extNodeList.getSelectedValues();
		String[] udNodeList = null;
		for (int i = 0; i < selectedEN.length; i++) {
			// return undefined node-points into the ncModel
			udNodeList = splitPortList((String) selectedEN[i]);
			for (int j = 0; j < udNodeList.length; j++) {
				ncModel.addElement(udNodeList[j]);
			}
			extNodeModel.removeElement(selectedEN[i]);
		}
	}

	/**
	 * Same as deleteExternalNodes, for the internal node list.
	 */
	private void deleteInternalNodes() {
		Object[] selectedEN = intNodeList.getSelectedValues();
		String[] udNodeList = null;
		for (int i = 0; i < selectedEN.length; i++) {
			// return undefined node-points into the ncModel
			udNodeList = splitPortList((String) selectedEN[i]);
			for (int j = 0; j < udNodeList.length; j++) {
				ncModel.addElement(udNodeList[j]);
			}
			intNodeModel.removeElement(selectedEN[i]);
		}
	}

	/**
	 * Returns the pins after the first "=": "n1=R1:2,C1:1" gives R1:2 and C1:1.
	 */
	private static String[] splitPortList(String nodeEntry) {
		int position = nodeEntry.indexOf("=");
		StringTokenizer st = new StringTokenizer(nodeEntry
				.substring(position + 1), ",");
		String[] udNodeList = new String[st.countTokens()];
		for (int i = 0; i < udNodeList.length; i++) {
			udNodeList[i] = st.nextToken();
		}
		return udNodeList;
	}

	/**
	 * Rebuilds an entry without the pins of one element: ("R1", "n1=R1:2,C1:1") gives "n1=C1:1".
	 * An empty string means no pins remain.
	 */
	private static String removeElementRefs(String elementName,
			String nodeEntry) {
		int position = nodeEntry.indexOf("=");
		String nodeName = nodeEntry.substring(0, position);
		StringBuffer newEntry = new StringBuffer();
		StringTokenizer st = new StringTokenizer(nodeEntry
				.substring(position + 1), ",");
		String tString;
		int nT = st.countTokens();
		for (int i = 0; i < nT; i++) {
			tString = st.nextToken();
			if (!tString.startsWith(elementName + ":")) { // keep this refs
				newEntry.append(tString);
				if (i < nT - 1) { // last one
					newEntry.append(",");
				}
			}
		}
		if (newEntry.toString().equals("")) {
			return "";
		}
		return (nodeName + "=" + newEntry.toString());
	}

	/**
	 * Turns the composition lists into a netlist, evaluates it over the output grid and stores the
	 * result as a new data item.
	 */
	private void generateSubckt() {
		String blockName = subcktNameField.getText().trim();
		// As in generateSParameter, a missing name is replaced by a suggested Ckt<n> and the user
		// presses Generate again.
		if (blockName.equals("")) {
			System.out.println("Need to specify a name for the new S-block.");
			cktCounter++;
			blockName = (String) JOptionPane.showInputDialog(null,
					"Please enter name for new S-block!",
					"Dialog for new name", JOptionPane.PLAIN_MESSAGE, null,
					null, "Ckt" + String.valueOf(cktCounter));
			subcktNameField.setText(blockName);
			System.out
					.println("Please click \"Generate S-Parameter\" button again.");
			return;
		}
		// A taken name also stops here, with the next Ckt<n> offered in the field.
		if (dataItems.keySet().contains(blockName)) {
			if (dataItems != null && dataItems.keySet().contains(blockName)) {
				cktNameCounter++;
				blockName = (String) JOptionPane.showInputDialog(null,
						"Name " + blockName + " is used. Try",
						"Dialog for new name", JOptionPane.PLAIN_MESSAGE, null,
						null, "Ckt" + String.valueOf(cktNameCounter));
				subcktNameField.setText(blockName);
				return;
			}
			System.out.println("Please click \"Generate\" button again.");
			return;
		}
		// let DataItemAdapter look up the data items by name
		DataItemAdapter.setDataItems(dataItems);
		// ready to construct data objects
		SymbolicElement[] sE = new SymbolicElement[elementsModel.size()];
		// One symbolic element per element row; pins receive node names in the two passes below.
		SymbolicElement stemp;
		for (int i = 0; i < sE.length; i++) {
			String line = (String) elementsModel.getElementAt(i);
			StringTokenizer nodeSt = new StringTokenizer(line);
			String nameString = nodeSt.nextToken();
			// The rest after the element name: a value for R, C and L, the data key for an
			// S-block, or "La Lb value" for a mutual inductor.
			String topology = line.startsWith("M") ? line.substring(nameString.length()).trim() : nodeSt.nextToken();
			stemp = new SymbolicElement(nameString, topology);
			sE[i] = stemp;
		}
		// first assemble all external nodes info
		StringBuffer sBuffer = new StringBuffer();
		blockName = subcktNameField.getText().trim();
		if (blockName.equals("")) { // just a dummy name
			blockName = "newBlock";
		}
		// Exposed nodes become the subckt's ports in list order: exposed "p1=S1:1" and "p2=S1:2"
		// give ".subckt name p1 p2".
		sBuffer.append(".subckt " + blockName + " ");
		String extString, nameString, tempString;
		String ePort, pNum;
		StringTokenizer st;
		int position;
		for (int i = 0; i < extNodeModel.size(); i++) {
			extString = (String) extNodeModel.elementAt(i);
			position = extString.indexOf("=");
			nameString = extString.substring(0, position);
			sBuffer.append(nameString + " ");
			// extract port info
			st = new StringTokenizer(extString.substring(position + 1), ",");
			while (st.hasMoreTokens()) {
				tempString = st.nextToken();
				position = tempString.indexOf(":");
				ePort = tempString.substring(0, position);
				pNum = tempString.substring(position + 1);
				// fill in node info for the element ePort
				for (int j = 0; j < sE.length; j++) {
					// Element names are unique, so the first match is the only one and the search
					// stops there.
					if (sE[j].getName().equals(ePort)) { // found
						sE[j].addNode(Integer.valueOf(pNum), nameString);
						break;
					}// end of if
				}// end of for j
			}// end of while
		}// end of for i
		String subcktLine = sBuffer.toString();
		if (verbose) {
			System.out.println(subcktLine);
		}
		// fill in internal nodes
		// unconnected nodes become internal nodes NC1, NC2, ..., numbered on from earlier Generates
		for (int i = 0; i < ncModel.size(); i++) {
			// Each leftover pin gets a net of its own, so unconnected pins are never joined
			// together; the unconnected list is then emptied and these NC rows stay in the
			// internal list.
			intNodeModel.addElement("NC" + (++ncCounter) + "="
					+ ncModel.getElementAt(i)); // automatic indexing
			// for NC
		}
		ncModel.removeAllElements();
		// second pass
		for (int i = 0; i < intNodeModel.size(); i++) {
			// Second pass: internal nets, including NC and gnd rows, name the remaining pins the
			// same way the ports did.
			String intString = (String) intNodeModel.getElementAt(i);
			position = intString.indexOf("=");
			nameString = intString.substring(0, position);
			// extract port info
			st = new StringTokenizer(intString.substring(position + 1), ",");
			while (st.hasMoreTokens()) {
				tempString = st.nextToken();
				position = tempString.indexOf(":");
				ePort = tempString.substring(0, position);
				pNum = tempString.substring(position + 1);
				// fill in node info for the element ePort
				for (int j = 0; j < sE.length; j++) {
					if (sE[j].getName().equals(ePort)) { // found
						sE[j].addNode(Integer.valueOf(pNum), nameString);
						break;
					}// end of if
				}// end of for j
			}// end of while
		}// end of for i
		// now generate port lines
		String[] lines = new String[sE.length];
		// describe turns each element and its assigned nodes into a netlist line, printed when
		// verbose.
		for (int i = 0; i < sE.length; i++) {
			lines[i] = sE[i].describe();
			if (verbose) {
				System.out.println(lines[i]);
			}
		}// end of for i
		// construct the subckt block
		Subckt ckt = new Subckt(subcktLine, lines);
		System.out.println("Sub-ckt contains " + ckt.getNestedCount()
				+ " S-blocks.");
		// The nested count is checked before any frequency work, so a limited license stops here
		// with nothing stored.
		if (limitedVersion && ckt.getNestedCount() > 3) {
			JOptionPane.showMessageDialog(this, "This license allows up to 3 S-blocks!",
					"This is a limited version.", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// now deal with freq params
		double freq1, freq2, fStep;
		int nPoints;
		tempString = fStartField.getText().trim();
		freq1 = Double.valueOf(tempString).doubleValue();
		tempString = fEndField.getText().trim();
		freq2 = Double.valueOf(tempString).doubleValue();
		if (freq1 >= freq2) {
			System.out
					.println("freq upper bound should be larger than the lower bound.");
			return;
		}
		tempString = fStepFieldSub.getText().trim();
		fStep = Double.valueOf(tempString).doubleValue();
		// Same grid rule as the line-model tab: 1 + round(span / step) points starting at f_start.
		nPoints = 1 + (int) ((freq2 - freq1) / fStep + 0.5);
		double[] freqList = new double[nPoints];
		for (int i = 0; i < freqList.length; i++) {
			freqList[i] = freq1 + i * fStep;
		}
		// now generate data
		DataItem newDataItem = ckt.sParameters(freqList);
		// make it available in the view
		dataItems.put(blockName, newDataItem);
		// As with generated lines, clearing firstLoad keeps this block from being wiped by the
		// first Open.
		firstLoad = false;
		refreshLists();
		JOptionPane.showMessageDialog(this, blockName
				+ " is accessible thru the View S-Parameters tab",
				"New data-block created", JOptionPane.INFORMATION_MESSAGE);
	}
}// end of class

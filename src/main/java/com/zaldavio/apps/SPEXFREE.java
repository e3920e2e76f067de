/*
 * Builds a Swing window with four linked columns (data modules, parameters, value filters and plot
 * components) and routes every menu item and most buttons through one actionPerformed dispatcher.
 * Opened Touchstone or CITI files become DataItem objects stored in dataItems under their list
 * names, and selecting a data entry refills the parameter list from that item. Adding components
 * turns the selected data, parameter rows and value filter into XYSeries kept in seriesByName and
 * shown in the component list, and plotAll hands those series to a JFreeChart or PtPlot frame. The
 * list models and the two hashtables are matched only by the displayed strings, so each rename,
 * delete or add must update both sides.
 */
package com.zaldavio.apps;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.gui.PtPlotFrame;
import com.zaldavio.hifreq.DataItemMixedMode;
import com.zaldavio.hifreq.DataItem;
import com.zaldavio.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.data.xy.XYSeries;

/**
 * <p> Title: SPEXFREE </p>
 * <p> Description: Simple S-Parameter Explorer (FREE edition)</p>
 * <p> Function: GUI to manage network data and plotting</p>
 */
public class SPEXFREE extends JFrame implements ActionListener, ListSelectionListener {
  /**
   * Menu items are kept as fields because actionPerformed identifies the event by comparing its
   * source against them.
   */
  private JMenuItem openItem, saveTouchstoneItem, saveCitiItem, exitItem, xFactorItem, plotPackageItem, aboutItem;
  /**
   * The text in dataListModel and compListModel doubles as the key into dataItems and seriesByName
   * respectively.
   */
  private DefaultListModel dataListModel, paramListModel, vfListModel, compListModel;
  private JList dataList, paramList, vfList, compList;
  private JButton renameButton, mixedModeButton, deleteDataButton, deriveYButton, deriveZButton, deleteCompButton, 
    deleteAllButton, plotAllButton;
  
  /**
   * Maps each data list name to its DataItem; keys must match the entries in dataListModel or
   * lookups return null.
   */
  private Hashtable dataItems = new Hashtable();
  /**
   * Maps each component label, such as "dB(amp..S(2,1))", to its finished XYSeries; plotAll reads
   * it in component list order.
   */
  private Hashtable seriesByName = new Hashtable();
  /**
   * Divisor applied to Hz values when series are built and used to pick the axis unit prefix; with
   * 1e9, a point at 2.4e9 Hz is plotted at x = 2.4.
   */
  private double frequencyScale = 1e9;
  /**
   * Both labels are overwritten by every addPlotComponents call, so the last component added
   * decides the axis labels of the next plot.
   */
  private String xAxisLabel = "Frequency (GHz)", yAxisLabel = "Y";
  /**
   * Stays true until the first file is opened; that first open clears the initial list entries and
   * resets both maps exactly once.
   */
  private boolean firstLoad = true;
  /**
   * The chooser is replaced by a new one rooted at lastDirectory once a file has been opened or
   * saved.
   */
  private JFileChooser fileChooser = new JFileChooser();
  private String lastDirectory = ".";
  private int plotterPackage = 0; // =0: jfreechart. =1: ptplot
  /**
   * Numbers the plot window titles; plotAll increments it after each plot.
   */
  private int figureNumber = 1;
  
  public SPEXFREE() {
    setSize(500,400);
    setLayout(new BorderLayout());
    // The window's close button does nothing, so File > Exit, which asks for confirmation, is the
    // way out.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    JMenuBar menuBar = new JMenuBar();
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
    
    JMenu configMenu = new JMenu("Configure");
    xFactorItem = new JMenuItem("X Factor");
    xFactorItem.addActionListener(this);
    configMenu.add(xFactorItem);    
    plotPackageItem = new JMenuItem("Plotting Package");
    plotPackageItem.addActionListener(this);
    configMenu.add(plotPackageItem);    
    menuBar.add(configMenu);

    JMenu helpMenu = new JMenu("Help");
    aboutItem = new JMenuItem("About");
    aboutItem.addActionListener(this);
    helpMenu.add(aboutItem);
    menuBar.add(helpMenu);

    setJMenuBar(menuBar);

    // Four equal columns, left to right: data, parameters, value filter, plot components.
    JPanel mainPanel = new JPanel(new GridLayout(1,4));
    JPanel dataPanel = new JPanel(new BorderLayout());
    JPanel parameterPanel = new JPanel(new BorderLayout());
    JPanel valueFilterPanel = new JPanel(new BorderLayout());
    JPanel componentsPanel = new JPanel(new BorderLayout());
    
    dataListModel = new DefaultListModel();
    // The initial data entry has no dataItems mapping, so selecting it makes every lookup return
    // early until a file is loaded.
    dataListModel.addElement("Dummy Data");
    dataList = new JList(dataListModel);
    dataList.addListSelectionListener(this);
    dataPanel.add(new JScrollPane(dataList),BorderLayout.CENTER);

    paramListModel = new DefaultListModel();
    paramListModel.addElement("S(1,1)");
    paramListModel.addElement("S(1,2)");
    paramListModel.addElement("S(2,1)");
    paramListModel.addElement("S(2,2)");
    paramList = new JList(paramListModel);
    paramList.addListSelectionListener(this);
    parameterPanel.add(new JScrollPane(paramList),BorderLayout.CENTER);
    
    vfListModel = new DefaultListModel();
    vfListModel.addElement("Complex");
    vfListModel.addElement("Real");
    vfListModel.addElement("Imag");
    vfListModel.addElement("dB");
    vfListModel.addElement("Magnitude");
    vfListModel.addElement("Phase");
    vfList = new JList(vfListModel);
    vfList.addListSelectionListener(this);
    // Index 3 is "dB", so new components use dB unless another filter is chosen.
    vfList.setSelectedIndex(3);
    valueFilterPanel.add(new JScrollPane(vfList),BorderLayout.CENTER);

    compListModel = new DefaultListModel();
    compListModel.addElement("dB(Module1..S(1,1))");
    compListModel.addElement("dB(Module2..S(1,1))");
    compList = new JList(compListModel);
    compList.addListSelectionListener(this);
    componentsPanel.add(new JScrollPane(compList),BorderLayout.CENTER);

    // Each column gets a three-row button grid so the button areas line up across columns.
    JPanel dataButtonPanel = new JPanel(new GridLayout(3, 1));
    renameButton = new JButton("Rename");
    renameButton.addActionListener(this);
    dataButtonPanel.add(renameButton);
    mixedModeButton = new JButton("Mixed Mode");
    mixedModeButton.addActionListener(this);
    dataButtonPanel.add(mixedModeButton);
    deleteDataButton = new JButton("Delete");
    deleteDataButton.addActionListener(this);
    dataButtonPanel.add(deleteDataButton);
    dataPanel.add(dataButtonPanel,BorderLayout.SOUTH);
    
    JPanel parameterButtonPanel = new JPanel(new GridLayout(3, 1));
    deriveYButton = new JButton("Derive Y");
    deriveYButton.addActionListener(this);
    parameterButtonPanel.add(deriveYButton);
    deriveZButton = new JButton("Derive Z");
    deriveZButton.addActionListener(this);
    parameterButtonPanel.add(deriveZButton);
    // A blank label fills the third row of the parameter column.
    parameterButtonPanel.add(new JLabel("  "));
    parameterPanel.add(parameterButtonPanel,BorderLayout.SOUTH);    
    
    JPanel vfButtonPanel = new JPanel(new GridLayout(3, 1));
    JButton addButton = new JButton("Add");
    // The Add button is wired to AddComponentListener, which calls addPlotComponents directly
    // instead of going through actionPerformed.
    addButton.addActionListener(new AddComponentListener(this));
    vfButtonPanel.add(addButton);
    // Two invisible buttons fill the remaining grid rows so the Add button keeps the same height
    // as the buttons in other columns.
    addButton = new JButton("  ");
    addButton.setVisible(false);
    vfButtonPanel.add(addButton);
    addButton = new JButton("  ");
    addButton.setVisible(false);
    vfButtonPanel.add(addButton);
    valueFilterPanel.add(vfButtonPanel,BorderLayout.SOUTH);    

    JPanel componentButtonPanel = new JPanel(new GridLayout(3, 1));
    deleteCompButton = new JButton("Delete");
    deleteCompButton.addActionListener(this);
    componentButtonPanel.add(deleteCompButton);
    deleteAllButton = new JButton("Delete All");
    deleteAllButton.addActionListener(this);
    componentButtonPanel.add(deleteAllButton);
    plotAllButton = new JButton("Plot all");
    plotAllButton.addActionListener(this);
    componentButtonPanel.add(plotAllButton);
    componentsPanel.add(componentButtonPanel,BorderLayout.SOUTH);    
    
    mainPanel.add(dataPanel);
    mainPanel.add(parameterPanel);
    mainPanel.add(valueFilterPanel);
    mainPanel.add(componentsPanel);
    
    dataPanel.setBorder(new TitledBorder("Data Module"));
    parameterPanel.setBorder(new TitledBorder("Parameters"));
    valueFilterPanel.setBorder(new TitledBorder("Value Filter"));
    componentsPanel.setBorder(new TitledBorder("Plot Components"));
    
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    // pack sizes the frame to its preferred layout, superseding the earlier setSize.
    pack();
    // The icon is looked up by a path relative to the working directory.
    setIconImage(Toolkit.getDefaultToolkit().getImage("spex.jpg"));
    setTitle("S-Parameter Explorer");
  }

  /**
   * Dispatches on the identity of the event source; each branch serves one menu item or button,
   * and a return inside a branch ends the whole handler.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    Object s = e.getSource();

    if (s == openItem) { // menu open
      System.out.print("Menu File::Open ... ");
      // "." means nothing has been opened or saved yet; afterwards a new chooser starts in the
      // last folder used.
      if (!lastDirectory.equals(".")) {
        fileChooser = new JFileChooser(lastDirectory);
      }
      fileChooser.setMultiSelectionEnabled(true);
      int returnVal = fileChooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        // Several files may be selected; each is read in turn, and lastDirectory is taken from the
        // first one.
        File[] file = fileChooser.getSelectedFiles();
        for (int i=0; i<file.length; i++) {
          if (i==0) lastDirectory = file[i].getParent();
          String fileName = file[i].getPath();
          int dotPoint = fileName.lastIndexOf('.');
          DataItem data = new DataItem(); // data to be loaded from file
          // The reader is chosen by the first character after the last dot: "s" or "t" in either
          // case (e.g. ".s2p") reads Touchstone, any other character (e.g. ".cit") reads CITI.
          if (fileName.charAt(dotPoint+1) == 's' || fileName.charAt(dotPoint+1) == 'S' ||
              fileName.charAt(dotPoint+1) == 't' || fileName.charAt(dotPoint+1) == 'T'
              ) { // touchstone or .sNp
            data.readTouchstone(fileName);
          }  else { // citi file
            data.readCitiFile(fileName);
          }
          System.out.print(fileName + " with " + data.getPortCount() + " ports ");
          System.out.print("Funit " + data.getFrequencyUnit() + "... ");
          // StringUtil derives the list name from the path; this name becomes the key for
          // dataItems.
          String temp = StringUtil.getFileName(StringUtil.removeExtension(fileName));
          // Runs before the first file is added, discarding the initial entries of three lists and
          // both maps.
          if (firstLoad) {
            dataListModel.removeAllElements();
            paramListModel.removeAllElements();
            compListModel.removeAllElements();
            dataItems = new Hashtable();
            seriesByName = new Hashtable();
            firstLoad = false;
          }
          // On a name clash the dialog offers the existing name: keeping it replaces that DataItem
          // under the same row, while typing another name adds a new entry.
          if (dataListModel.indexOf(temp)>=0) {
            String result = (String) JOptionPane.showInputDialog(
                this,
                "This will update the existing data named "+temp+
                "\n Enter a differnt name to form new data",
                "Dialog for data name",
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                temp);

            // Cancelling returns from the whole handler, so remaining selected files are skipped
            // and "Done." is not printed.
            if (result == null) return;  
            if (dataListModel.indexOf(result.trim())<0) { // different name
              dataListModel.addElement(result); 
            }
            dataItems.put(result, data);
          } else {
            dataListModel.addElement(temp);
            dataItems.put(temp, data);
          }
        }
      } else {
        System.out.println("Canceled.");
      }
      System.out.println("Done.");      
    } else if (s == saveTouchstoneItem) { // menu save : touchstone
      System.out.print("Menu File::Save ... ");      
      int listInd = dataList.getSelectedIndex();
      if (listInd < 0) {
        System.out.println("No list item is selected for saving!");
        return;        
      }
      if (!lastDirectory.equals(".")) {
        fileChooser = new JFileChooser(lastDirectory);
      }
      int returnVal = fileChooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = fileChooser.getSelectedFile();
        String fileName = file.getPath();
        lastDirectory = file.getParent();
        String listName = (String) dataList.getSelectedValue();
        // The DataItem is found by the displayed name of the selected row.
        DataItem data = (DataItem) dataItems.get(listName);
        String baseName = StringUtil.getFileName(fileName);
        // When the chosen base name has no dot, an extension built from the port count is
        // appended, e.g. 4 ports gives ".s4p".
        if (baseName.indexOf(".") < 0) {
          fileName = fileName+".s"+data.getPortCount()+"p";  // no extention added
        }
        // The chosen format code (MA, DB or RI) is passed unchanged to writeFile.
        Object [] options = {"MA", "DB", "RI"};
        String dataOption = (String) JOptionPane.showInputDialog(
                    this,
                    "Choose a data option",
                    "File export data option",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    options,
                    options[0]);
        data.writeFile("TOUCHSTONE", fileName, dataOption);
      }
      System.out.println("Done.");      
    } else if (s == saveCitiItem) { // menu save : citi 
      System.out.print("Menu File::Save ... ");      
      int listInd = dataList.getSelectedIndex();
      if (listInd < 0) {
        System.out.println("No list item is selected for saving!");
        return;        
      }
      if (!lastDirectory.equals(".")) {
        fileChooser = new JFileChooser(lastDirectory);
      }
      int returnVal = fileChooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = fileChooser.getSelectedFile();
        String fileName = file.getPath();
        lastDirectory = file.getParent();
        String listName = (String) dataList.getSelectedValue();
        DataItem data = (DataItem) dataItems.get(listName);
        
        String baseName = StringUtil.getFileName(fileName);
        if (baseName.indexOf(".") < 0) {
          // As for Touchstone, a name without a dot gets ".cit" appended.
          fileName = fileName+".cit";  // no extention added
        }
        Object [] options = {"MA", "DB", "RI"};
        String dataOption = (String) JOptionPane.showInputDialog(
                    this,
                    "Choose a data option",
                    "File export data option",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    options,
                    options[0]);
        data.writeFile("CITI", fileName, dataOption);
      }
      System.out.println("Done.");      
    } else if (s == exitItem) {
      System.out.println("Menu File::Exit"); 
      // The dialog's default button is "No"; "Yes" is option 0, which matches YES_OPTION below.
      Object [] options = {"Yes", "No"};
      int n = JOptionPane.showOptionDialog(this,
          "Exit the program?", 
          "Confirm exiting",
         JOptionPane.YES_NO_OPTION,
         JOptionPane.QUESTION_MESSAGE,
         null,
         options,
         options[1]);        
      if (n == JOptionPane.YES_OPTION) { // Yes
        setVisible(false);
        dispose();
        System.exit(1);
      }
    } else if (s == xFactorItem) {
      // The dialog is prefilled with the current factor.
      String result = (String) JOptionPane.showInputDialog(
          this,
          "Specify the x factor, the divisor of Hz on the x axis (1e9 for GHz)",
          "Dialog for x factor",
          JOptionPane.PLAIN_MESSAGE,
          null,
          null,
          String.valueOf(frequencyScale));
      if (result != null) {
        try {
          frequencyScale = Double.valueOf(result).doubleValue();
          System.out.println("x factor is set to " + frequencyScale);
        } catch (Exception ex) {
          System.out.println("x factor is not a number");
          // Unparseable input falls back to 1, so later components are built in Hz and get the
          // label "Frequency (Hz)".
          frequencyScale = 1;
        }
      }
    } else if (s == plotPackageItem) {
      System.out.println("Choosing a plotter package");
      Object [] options = {"JFreeChart", "PtPlot"};
      Object defaultO = options[0];
      // The dialog preselects the package currently in use.
      if (plotterPackage==1) {
        defaultO = options[1];
      }
      String dataOption = (String) JOptionPane.showInputDialog(
          this,
          "Choosing Plotting Package",
          "JFreeChart or PtPlot",
          JOptionPane.PLAIN_MESSAGE,
          null,
          options,
          defaultO);
      if (dataOption != null && dataOption.length()>0) {
        // Any choice other than the first, "JFreeChart", selects PtPlot (1); cancelling leaves the
        // setting unchanged.
        if (dataOption.equals(options[0])) plotterPackage = 0; 
        else plotterPackage = 1; 
      }
    } else if (s == aboutItem) {
      String str = 
        "S-Parameter Explorer 1.0 FREE"+"\n";
      JOptionPane.showMessageDialog(this, str);
    } else if (s == renameButton) { // rename button
      int listIndex = dataList.getSelectedIndex();
      String key = null;
      // The key is read from the model at the selected index; with no selection the handler
      // returns.
      if (listIndex>=0) key = (String) dataListModel.getElementAt(listIndex);
      else return;
      if (listIndex>=0 && dataItems.containsKey(key)) {
        String result = (String) JOptionPane.showInputDialog(
            this,
            "Specify a new name",
            "Dialog for new name",
            JOptionPane.PLAIN_MESSAGE,
            null,
            null,
            key);
        if (result!=null) { // rename
          // The row text and the map key change together so later lookups by displayed name still
          // find the item; existing plot component labels keep the old name.
          dataListModel.setElementAt(result,listIndex);
          Object item = dataItems.get(key);
          dataItems.put(result, item);
          dataItems.remove(key);
          System.out.println("Data Item " + key + " renamed to " + result);
        }
      }
    } else if (s == mixedModeButton) { // mixed mode button
      createMixedMode();
    } else if (s == deleteDataButton) { // delete button
      int listIndex = dataList.getSelectedIndex();
      if (listIndex<0) return;
      int n = JOptionPane.showConfirmDialog(
          this,
          "Are you sure to delete this data item?",
          "Confirmation",
          JOptionPane.YES_NO_OPTION);
      // Only an explicit "No" stops the delete; closing the dialog (-1) still deletes.
      if (n == JOptionPane.NO_OPTION) return; // "No" was chosen
      // The key is read after the dialog closes, and rows and map entries are removed by that
      // name.
      String key = (String) dataList.getSelectedValue();
      if (key == null) return;
      dataListModel.removeElementAt(listIndex);
      if (dataItems.containsKey(key)) {
        dataItems.remove(key);
      }
    } else if (s == deriveYButton) { // derive Y button
      String key = (String) dataList.getSelectedValue();
      if (key == null) return;
      DataItem data = (DataItem) dataItems.get(key);
      if (data == null) return;
      // Y is computed only when getY returns null; either way the parameter list is rebuilt so the
      // Y names appear.
      if (data.getY()==null) data.convertZToY();
      else System.out.println("Data Item " + key + " already has Y derived.");
      updateParameterList();      
    } else if (s == deriveZButton) { // derive Z button
      String key = (String) dataList.getSelectedValue();
      if (key == null) return;
      DataItem data = (DataItem) dataItems.get(key);
      if (data == null) return;
      // Z is computed only when getZParameters returns null; either way the parameter list is
      // rebuilt so the Z names appear.
      if (data.getZParameters()==null) data.convertSToZ();
      else System.out.println("Data Item " + key + " already has Z derived.");
      updateParameterList();      
    } else if (s == null) {
      System.out.println("Adding plot component.");
      addPlotComponents();
    } else if (s == deleteCompButton) { // delete button for component list
      // Only a label with a stored series is removed, from both the list and the map.
      String key = (String) compList.getSelectedValue();
      if (key == null) return;
      if (seriesByName.containsKey(key)) {
        compListModel.removeElement(key);
        seriesByName.remove(key);
      }
    } else if (s == deleteAllButton) { // delete all button for component list
      if (compList.countComponents()>0) {
        // The component list and the series map are cleared together so their names stay matched.
        compListModel.removeAllElements();
        seriesByName = new Hashtable();        
      }
    } else if (s == plotAllButton ) { // plot all button
      plotAll();
    }
  }
  
  /**
   * Events still adjusting are ignored, so the parameter list is rebuilt once per finished data
   * selection.
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    Object source = e.getSource();
    
    if (e.getValueIsAdjusting()) {
      return;
    }
    
    if (source == dataList) {
      updateParameterList();
    } else if (source == paramList) {
      // nothing to do on parameter selection
    } else if (source == vfList) {
      System.out.println("listVF selected.");
    } else if (source == compList) {
      System.out.println("listComp selected.");
    }
  }
  
  /**
   * Rebuilds the parameter list for the selected data item: S names first, then Y and Z only if
   * they have been derived. addPlotComponents maps each row to S, Y or Z by its name.
   */
  private void updateParameterList() {
    String key = (String) dataList.getSelectedValue();
    System.out.println("Data Item " + key + " selected.");
    // With no valid selection it returns before clearing, so the parameter list keeps its previous
    // names.
    if (key == null || !dataItems.containsKey(key)) return;
    DataItem data = (DataItem) dataItems.get(key);
    paramListModel.removeAllElements();
    String [] temp = data.getParameterNames("S");
    for (int i=0; i<temp.length; i++) {
      paramListModel.addElement(temp[i]);
    }
    if (data.getY()!=null) {
      temp = data.getParameterNames("Y");
      for (int i=0; i<temp.length; i++) {
        paramListModel.addElement(temp[i]);
      }
    }
    if (data.getZParameters()!=null) {
      temp = data.getParameterNames("Z");
      for (int i=0; i<temp.length; i++) {
        paramListModel.addElement(temp[i]);
      }
    }
  }
  
  /**
   * Creates a mixed-mode item from the selected data, or converts a "_mx" item back, and adds the
   * result as a new list entry beside the original.
   */
  private void createMixedMode() {
    String key = (String) dataList.getSelectedValue();
    if (key == null || !dataItems.containsKey(key)) return;
    String entryText, title;
    DataItem data = (DataItem) dataItems.get(key);
    int n = data.getPortCount();
    // Items with fewer than 2 ports stop here.
    if (n<2) {
      System.out.println("2N ports are needed.");
      return;
    }
    // Default index text lists ports in order, e.g. n = 4 gives "1,2,3,4".
    entryText = "";
    for (int i=0; i<n; i++) {
      entryText += String.valueOf(i+1);
      if (i<n-1) entryText += ",";
    }
    boolean isNormalMixed = true;
    title = "Normal>>Mixed Conversion";
    String mixedStr = key;
    // The name suffix decides the direction: "amp" converts normal to mixed as "amp_mx", and
    // "amp_mx" converts mixed to normal as "amp".
    if (key.endsWith("_mx") || key.endsWith("_MX")) {
      isNormalMixed = false;
      title = "Mixed>>Normal Conversion";
      mixedStr = key.substring(0, key.length()-3);
    } else {
      mixedStr = key + "_mx";
    }
    // An existing target name aborts the conversion so that item is not overwritten.
    if (dataItems.containsKey(mixedStr)) {
      JOptionPane.showMessageDialog(
              this,
              mixedStr + " exists. rename that name in list",
              "Name collision error",
              JOptionPane.ERROR_MESSAGE);
      return;      
    }
    System.out.println("New data item name is "+ mixedStr);
    String result = "";
    // The prompt repeats until StringUtil.isPermutation accepts the reply for n ports.
    while (!StringUtil.isPermutation(n,result)) {
      result = (String) JOptionPane.showInputDialog(
          this,
          "Provide a comma separated list of\nindex permutation of 1-"+n,
          "Index pairing for "+ title,
          JOptionPane.PLAIN_MESSAGE,
          null,
          null,
          entryText);
    }
    DataItemMixedMode md = new DataItemMixedMode(data);
    // The direction flag and the accepted index list configure the pairing before the item is
    // stored under the new name.
    md.configurePairs(isNormalMixed, result);
    dataListModel.addElement(mixedStr); 
    dataItems.put(mixedStr, md);
  }
  
  /* add plot components */
  final void addPlotComponents() {
    String key = (String) dataList.getSelectedValue();
    if (key == null || !dataItems.containsKey(key)) return;
    String param = (String) paramList.getSelectedValue();
    // At least one parameter row must be selected; each selected index is handled in turn.
    if (param == null) return;
    
    DataItem data = (DataItem) dataItems.get(key);
    int [] paramInd = paramList.getSelectedIndices();
    String vf = (String) vfList.getSelectedValue();
    for (int i=0; i<paramInd.length; i++) {
      int ind = paramInd[i];
      String sname = (String) paramListModel.getElementAt(ind);
      // Label format is filter(data..parameter), e.g. "dB(amp..S(2,1))"; it is both the component
      // list text and the seriesByName key.
      String toadd = vf + "(" + key+".."+sname + ")";
      
// x axis unit prefix for the current x factor
      String s = "";
      // Only a factor matching one of these powers of ten gets a prefix: 1e9 gives "G" and so
      // "Frequency (GHz)", while 1 or any other value gives "Frequency (Hz)".
      if (Math.abs(frequencyScale - 1e-3)<1.0e-16) s = "m";
      else if (Math.abs(frequencyScale - 1e-6)<1.0e-16) s = "u";
      else if (Math.abs(frequencyScale - 1e-9)<1.0e-16) s = "n";
      else if (Math.abs(frequencyScale - 1e-12)<1.0e-16) s = "p";
      else if (Math.abs(frequencyScale - 1e-15)<1.0e-16) s = "f";
      else if (Math.abs(frequencyScale - 1e3)<1.0e-16) s = "k";
      else if (Math.abs(frequencyScale - 1e6)<1.0e-16) s = "M";
      else if (Math.abs(frequencyScale - 1e9)<1.0e-16) s = "G";
      xAxisLabel = "Frequency (" + s + "Hz)";
      int parind = sname.indexOf("(");
      // The y label keeps the part of the parameter name before "(": filter "dB" and "S(2,1)" give
      // "dB(S)".
      yAxisLabel = vf + "(" + sname.substring(0, parind) + ")";

      System.out.println("Adding " + toadd);      
      double [] freq = data.getFrequenciesHz();
      // A row maps to its place in one matrix (ind % K) and to S, Y or Z by its name: after
      // "Derive Z" alone the list holds S then Z.
      int K = data.getPortCount()*data.getPortCount();
      // Worked example with 2 ports (K = 4) after Derive Z alone: rows 0-3 are S, rows 4-7 are Z;
      // row 5, "Z(1,2)", maps to 5 % 4 + 4 * 2 = 9.
      double [] val = data.getParameterValues(ind % K + K*"SYZ".indexOf(sname.charAt(0)), vf);
      // frequencies scaled by the x factor
      XYSeries series = new XYSeries(toadd);
      // X values are divided by the factor at add time, so changing the factor later does not
      // rescale components already listed.
      for (int j=0; j<freq.length; j++) {
        series.add(freq[j]/frequencyScale, val[j]);
      }
      
      compListModel.addElement(toadd);
      seriesByName.put(toadd, series);
    }
  }
  
  /**
   * Gathers the stored series in component list order and opens a new plot window with the chosen
   * package and the current axis labels.
   */
  private void plotAll() {
    System.out.println("Plotting");
    int cnt = seriesByName.size();
    if (seriesByName != null && cnt!= 0) {
      XYSeries [] aSeries = new XYSeries[cnt];
      int ind = 0;
      for (int i=0; i<compListModel.getSize(); i++) {
        String key = (String) compListModel.getElementAt(i);
        // A label without a stored series is reported on the console, and its array slot still
        // uses up one index.
        if (seriesByName.containsKey(key)) {
          aSeries[ind] = (XYSeries) seriesByName.get(key);
        } else {
          System.out.println("Data for " + key + " not found.");
        }
        ind++;
      }
      if (plotterPackage == 0) { // jfreechart
        // Title and axis labels are set through static setters before the frame is built from the
        // series array.
        ChartFrame.setChartTitle("Figure " + figureNumber);
        ChartFrame.setXAxisLabel(xAxisLabel);
        ChartFrame.setYAxisLabel(yAxisLabel);
        ChartFrame cplot = new ChartFrame(aSeries);
        cplot.setExitOnClose(false);
        // The current factor is passed to the chart frame as its x scale.
        cplot.setXScale(frequencyScale);
        cplot.setVisible(true);
      } else if (plotterPackage == 1) { // ptplot
        PtPlotFrame.setFigureTitle("Figure " + figureNumber);
        PtPlotFrame.setXAxisLabel(xAxisLabel);
        PtPlotFrame.setYAxisLabel(yAxisLabel);
        PtPlotFrame.setExitOnClose(false);
        PtPlotFrame cptplt = new PtPlotFrame(aSeries);
        cptplt.setVisible(true);
      } 
      // Incremented after a plot with either package, so every window gets a distinct figure
      // number.
      figureNumber++;
    } else JOptionPane.showMessageDialog(this,"No data to plot.\nInfo here is for illustration only.\nPlease load some real data from file.");
  }
  
  /**
   * Creates the main window and shows it.
   */
  public static void main(String [] args) {
    final SPEXFREE spexFree = new SPEXFREE();
    spexFree.setVisible(true);    
  }
}

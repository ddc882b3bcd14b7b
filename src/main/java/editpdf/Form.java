/*
 * Runs a Swing window with four task tabs (PDF to images, images to PDF, merging PDFs and
 * splitting PDFs) plus an information tab, and runs each task on a worker thread. Each tab keeps
 * absolute file paths in its own list model. Pressing a start button copies that list into the
 * shared fileList, puts the settings as strings into the shared map, creates the matching thread,
 * shows the blocking wall and starts the thread. Worker threads send progress and failure text to
 * the event thread only through the bounded queue. A Swing timer on the event thread drains that
 * queue into the console every 100 ms, notices when a worker has stopped, then clears its field
 * and hides the wall.
 */
package editpdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.pdfbox.tools.PDFMerger;
import org.apache.pdfbox.tools.PDFToImage;

/**
 * 编辑器主界面
 */
public class Form {
	private JFrame frame;
	private JFileChooser fileDialog;
	private JFileChooser directoryDialog;
	private String newLine;
	private ImageFilter imageFilter;
	private PDFFilter pdfFilter;
	private Timer timer;
	/**
	 * Absolute paths of the files the current task works on, copied from the tab's list model when
	 * its start button is pressed; each start replaces the array, and the worker thread reads it
	 * while it runs.
	 */
	private String[] fileList;
	/**
	 * String settings for the current task. PDF to images uses keys path, imageType and dpi.
	 * Merging and image to PDF use path and name. Splitting uses type, start, end, pages and
	 * output. A new map is built at each start.
	 */
	private Map<String, String> map;
	private JTextArea textConsole;
	/**
	 * Carries messages from worker threads to TimerConsole. Its capacity is fixed at 100 in
	 * beforeInit, so put blocks a worker while the queue is full and offer drops the message
	 * instead.
	 */
	private BlockingQueue<String> queue;
	/**
	 * Each of these four thread fields is non-null from the moment its task is started until
	 * TimerConsole finds that thread no longer alive and sets the field back to null.
	 */
	private PDFToImageThread pdfToImageThread;
	private MergerPDFThread mergerPDFThread;
	private SplitPDFThread splitPDFThread;
	private ImageToPDFThread imageToPDFThread;
	private Toolkit toolkit;
	private JTabbedPane tabbedPane;
	private JButton btnWall;
	/**
	 * Red notice shown only while the PDF-to-image task runs; TimerConsole hides it again.
	 */
	private JLabel labelSlow;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the event dispatch thread, which is the thread Swing
		// components must be created and used on.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Form window = new Form();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Form() {
		// The look and feel is set before any component is created so every component picks it up.
		// The timer is started only after initialize has created textConsole, which its listener
		// writes to.
		beforeInit();
		initialize();
		afterInit();
	}

	private void beforeInit() {
		try {
			// Names are tried in this order, and the first one that is installed wins; if none is
			// installed, the default look and feel stays. Failures are printed, and startup goes
			// on.
			String[] uis = { "Nimbus", "Windows", "Metal", "Windows Classic", "CDE/Motif" };
			for (int i = 0; i < uis.length; i++) {
				boolean found = false;
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					if (info.getName().equals(uis[i])) {
						UIManager.setLookAndFeel(info.getClassName());
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		toolkit = Toolkit.getDefaultToolkit();
		// A javax.swing.Timer fires its listener on the event dispatch thread, so TimerConsole may
		// update Swing components directly.
		timer = new Timer(100, new TimerConsole());
		queue = new ArrayBlockingQueue<String>(100);
		newLine = System.getProperty("line.separator");
		pdfFilter = new PDFFilter();
		imageFilter = new ImageFilter();
		fileDialog = new JFileChooser();
		// Without the accept-all choice, the chooser offers only the filter that each add-file
		// button sets just before opening it.
		fileDialog.setAcceptAllFileFilterUsed(false);
		fileDialog.setCurrentDirectory(new File(System.getProperty("user.home")));
		directoryDialog = new JFileChooser();
		// One directory chooser serves both the add-folder buttons and the output-folder buttons,
		// so it opens wherever it was last pointed.
		directoryDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		directoryDialog.setApproveButtonText("确定");
		directoryDialog.setCurrentDirectory(new File(System.getProperty("user.home")));
	}

	private void afterInit() {
		timer.start();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		// The window icon is loaded from resources/ico.png on the classpath.
		frame.setIconImage(   
	    Toolkit.getDefaultToolkit().getImage( 
	    	Form.class.getClassLoader().getResource("resources/ico.png")  
	) ); 
		frame.setTitle("无叶PDF编辑工具");
		frame.setBounds(100, 100, 605, 518);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, every component below is placed by its own setBounds call, and
		// nothing resizes with the window.
		frame.getContentPane().setLayout(null);
		
		btnWall = new JButton("");
		btnWall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
			}
		});
		// Covers the whole content pane and stays hidden until a task starts. The buttons are
		// placed with absolute bounds, and this one is added before the tabbed pane, so it holds
		// z-order 0 and receives every click first. While it is visible, clicks cannot reach the
		// controls underneath, and as it also takes the keyboard focus and keeps it from Tab, no
		// key can either, so the user cannot start a second task that would overwrite fileList
		// and map.
		btnWall.setBounds(-100, -100, 1920, 1080);
		btnWall.setFocusTraversalKeysEnabled(false);
		// An alpha of 0 makes the wall transparent, so the tabs stay visible beneath it while it
		// takes the clicks.
		btnWall.setBackground(new Color(255,255,255,0));
		btnWall.setVisible(false);
		frame.getContentPane().add(btnWall);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 0, 589, 396);
		frame.getContentPane().add(tabbedPane);
		
		JPanel panel = new JPanel();
		tabbedPane.addTab("  PDF转图片  ", null, panel, null);
		panel.setLayout(null);
		
		JPanel panel_6 = new JPanel();
		panel_6.setBounds(440, 93, 144, 274);
		panel.add(panel_6);
		panel_6.setLayout(null);
		
		JLabel label = new JLabel("生成图片格式");
		label.setBounds(10, 10, 120, 15);
		panel_6.add(label);
		
		JComboBox<String> comboBox = new JComboBox<String>();
		// Index 0 means JPEG and index 1 means PNG; btnPDFToImage maps the index to the format
		// name.
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {"JPEG\u6587\u4EF6(*.jpg)", "PNG\u6587\u4EF6(*.png)"}));
		comboBox.setBounds(10, 35, 124, 30);
		panel_6.add(comboBox);
		
		JLabel lbldpi = new JLabel("生成图片精度DPI");
		lbldpi.setBounds(10, 104, 120, 15);
		panel_6.add(lbldpi);
		
		JLabel label_1 = new JLabel("生成文件位置：");
		label_1.setBounds(10, 197, 122, 18);
		panel_6.add(label_1);
		
		JTextField textDpi = new JTextField();		
		textDpi.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Text that is not all digits is reset to 120 first, so parseInt then gets digits,
				// and a value of zero is raised to 1. For example, "abc" becomes "120" and "0"
				// becomes "1".
				checkNumber(textDpi, 120);
				if (Integer.parseInt(textDpi.getText())<1) {
					textDpi.setText("1");
				}
			}
		});
		textDpi.setText("120");
		textDpi.setBounds(8, 127, 122, 30);
		panel_6.add(textDpi);
		textDpi.setColumns(10);
		
		JTextField textOutput = new JTextField();
		// The output fields cannot be typed into; only the "..." button next to each one changes
		// them, through btnChooseFolder.
		textOutput.setEditable(false);
		textOutput.setBounds(10, 219, 101, 30);
		textOutput.setText(System.getProperty("user.home")+File.separator+"output");
		File output = new File(textOutput.getText());
		// The default output folder, output under the user's home folder, is created at startup so
		// the chooser can open inside it.
		output.mkdirs();
		panel_6.add(textOutput);
		textOutput.setColumns(10);
		
		JButton button_5 = new JButton("...");
		button_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnChooseFolder(textOutput);
			}
		});
		button_5.setBounds(107, 219, 37, 30);
		panel_6.add(button_5);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(9, 92, 429, 250);
		panel.add(scrollPane);
		
		JList<String> list1 = new JList<String>();
		list1.setFont(new Font("Serif", Font.PLAIN, 14));
		list1.setModel(new DefaultListModel<String>());
		scrollPane.setViewportView(list1);
		
		JButton btnAddFile1 = new JButton("添加文件");
		btnAddFile1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileDialog.setFileFilter(pdfFilter);
				btnAddFile(list1);
			}
		});
		btnAddFile1.setBounds(6, 6, 100, 73);
		panel.add(btnAddFile1);
		
		JButton btnAddFolder1 = new JButton("添加文件夹");
		btnAddFolder1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adds the PDF files found directly in the chosen folder, using the same suffix
				// test as the file filter.
				btnAddFolder(list1,new String[]{".pdf"});
			}
		});
		btnAddFolder1.setBounds(116, 6, 100, 73);
		panel.add(btnAddFolder1);
		
		JButton btnDelete1 = new JButton("删除选中项");
		btnDelete1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelete(list1);
			}
		});
		btnDelete1.setBounds(226, 6, 100, 73);
		panel.add(btnDelete1);
		
		JButton button_3 = new JButton("清空列表");
		button_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClear(list1);
			}
		});
		button_3.setBounds(336, 6, 100, 73);
		panel.add(button_3);
		
		JButton button_4 = new JButton("开始任务");
		button_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnPDFToImage(list1, textDpi, textOutput, comboBox);
			}
		});
		button_4.setBounds(446, 6, 100, 73);
		panel.add(button_4);
		
		// Shown only during the PDF-to-image task, which renders every page and can take a long
		// time.
		labelSlow = new JLabel("此任务耗时较长，请耐心等待...........");
		labelSlow.setForeground(Color.RED);
		labelSlow.setBounds(19, 345, 419, 18);
		labelSlow.setVisible(false);
		panel.add(labelSlow);
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("  图片转PDF  ", null, panel_1, null);
		panel_1.setLayout(null);
		
		JPanel panel_5 = new JPanel();
		panel_5.setLayout(null);
		panel_5.setBounds(440, 93, 144, 274);
		panel_1.add(panel_5);
		
		JLabel label_2 = new JLabel("生成文件名字");
		label_2.setBounds(8, 140, 120, 15);
		panel_5.add(label_2);
		
		JLabel label_3 = new JLabel("生成文件位置：");
		label_3.setBounds(6, 216, 122, 18);
		panel_5.add(label_3);
		
		JTextField textField_1 = new JTextField();
		// The default output base name; the thread adds ".pdf", which is also why the label beside
		// the field reads ".pdf".
		textField_1.setText("合并");
		textField_1.setColumns(10);
		textField_1.setBounds(6, 163, 103, 30);
		panel_5.add(textField_1);
		
		JTextField textField_2 = new JTextField();
		textField_2.setText(System.getProperty("user.home")+File.separator+"output");
		textField_2.setEditable(false);
		textField_2.setColumns(10);
		textField_2.setBounds(6, 238, 101, 30);
		panel_5.add(textField_2);
		
		JButton button = new JButton("...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnChooseFolder(textField_2);
			}
		});
		button.setBounds(103, 238, 37, 30);
		panel_5.add(button);
		
		JLabel label_4 = new JLabel(".pdf");
		label_4.setBounds(112, 169, 28, 18);
		panel_5.add(label_4);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(9, 92, 429, 266);
		panel_1.add(scrollPane_2);
		
		JList<String> list2 = new JList<String>();
		list2.setModel(new DefaultListModel<String>());
		scrollPane_2.setViewportView(list2);
		
		JButton button_1 = new JButton("移至第一行");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveHead(list2);
			}
		});
		button_1.setBounds(8, 6, 120, 30);
		panel_5.add(button_1);
		
		JButton button_2 = new JButton("上移一行");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveUp(list2);
			}
		});
		button_2.setBounds(8, 37, 120, 30);
		panel_5.add(button_2);
		
		JButton button_6 = new JButton("下移一行");
		button_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveDown(list2);
			}
		});
		button_6.setBounds(8, 68, 120, 30);
		panel_5.add(button_6);
		
		JButton button_7 = new JButton("移至最后一行");
		button_7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveEnd(list2);
			}
		});
		button_7.setBounds(8, 98, 120, 30);
		panel_5.add(button_7);
		
		JButton button_8 = new JButton("添加文件");
		button_8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Switches the shared file chooser to the image filter; the PDF tabs switch it
				// back to the PDF filter before they open it.
				fileDialog.setFileFilter(imageFilter);
				btnAddFile(list2);
			}
		});
		button_8.setBounds(6, 6, 100, 73);
		panel_1.add(button_8);
		
		JButton button_24 = new JButton("添加文件夹");
		button_24.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One list can take both image suffixes; each file is tested against each suffix
				// in turn.
				btnAddFolder(list2,new String[]{".jpg",".png"});
			}
		});
		button_24.setBounds(116, 6, 100, 73);
		panel_1.add(button_24);
		
		JButton button_25 = new JButton("删除选中项");
		button_25.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelete(list2);
			}
		});
		button_25.setBounds(226, 6, 100, 73);
		panel_1.add(button_25);
		
		JButton button_26 = new JButton("清空列表");
		button_26.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClear(list2);
			}
		});
		button_26.setBounds(336, 6, 100, 73);
		panel_1.add(button_26);
		
		JButton button_27 = new JButton("开始任务");
		button_27.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnImageToPDF(list2, textField_1, textField_2);
			}
		});
		button_27.setBounds(446, 6, 100, 73);
		panel_1.add(button_27);
		
		JPanel panel_2 = new JPanel();
		tabbedPane.addTab("   合并PDF   ", null, panel_2, null);
		panel_2.setLayout(null);
		
		JPanel panel_7 = new JPanel();
		panel_7.setLayout(null);
		panel_7.setBounds(440, 93, 144, 274);
		panel_2.add(panel_7);
		
		JLabel label_6 = new JLabel("生成文件名字");
		label_6.setBounds(8, 140, 120, 15);
		panel_7.add(label_6);
		
		JLabel label_7 = new JLabel("生成文件位置：");
		label_7.setBounds(6, 216, 122, 18);
		panel_7.add(label_7);
		
		JTextField textField_3 = new JTextField();
		textField_3.setText("合并");
		textField_3.setColumns(10);
		textField_3.setBounds(6, 163, 103, 30);
		panel_7.add(textField_3);
		
		JTextField textField_4 = new JTextField();
		textField_4.setText(System.getProperty("user.home")+File.separator+"output");
		textField_4.setEditable(false);
		textField_4.setColumns(10);
		textField_4.setBounds(6, 238, 101, 30);
		panel_7.add(textField_4);
		
		JButton button_9 = new JButton("...");
		button_9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnChooseFolder(textField_4);
			}
		});
		button_9.setBounds(103, 238, 37, 30);
		panel_7.add(button_9);
		
		JLabel lblpdf = new JLabel(".pdf");
		lblpdf.setBounds(112, 169, 28, 18);
		panel_7.add(lblpdf);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(9, 92, 429, 266);
		JList<String> list3 = new JList<String>();
		list3.setModel(new DefaultListModel<String>());
		scrollPane_3.setViewportView(list3);
		
		JButton btnNewButton = new JButton("移至第一行");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveHead(list3);
			}
		});
		btnNewButton.setBounds(8, 6, 120, 30);
		panel_7.add(btnNewButton);
		
		JButton button_21 = new JButton("上移一行");
		button_21.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveUp(list3);
			}
		});
		button_21.setBounds(8, 37, 120, 30);
		panel_7.add(button_21);
		
		JButton button_22 = new JButton("下移一行");
		button_22.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveDown(list3);
			}
		});
		button_22.setBounds(8, 68, 120, 30);
		panel_7.add(button_22);
		
		JButton button_23 = new JButton("移至最后一行");
		button_23.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMoveEnd(list3);
			}
		});
		button_23.setBounds(8, 98, 120, 30);
		panel_7.add(button_23);
		panel_2.add(scrollPane_3);
		
		JButton button_10 = new JButton("添加文件");
		button_10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileDialog.setFileFilter(pdfFilter);
				btnAddFile(list3);
			}
		});
		button_10.setBounds(6, 6, 100, 73);
		panel_2.add(button_10);
		
		JButton button_11 = new JButton("添加文件夹");
		button_11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddFolder(list3,new String[]{".pdf"});
			}
		});
		button_11.setBounds(116, 6, 100, 73);
		panel_2.add(button_11);
		
		JButton button_12 = new JButton("删除选中项");
		button_12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelete(list3);
			}
		});
		button_12.setBounds(226, 6, 100, 73);
		panel_2.add(button_12);
		
		JButton button_13 = new JButton("清空列表");
		button_13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClear(list3);
			}
		});
		button_13.setBounds(336, 6, 100, 73);
		panel_2.add(button_13);
		
		JButton button_14 = new JButton("开始任务");
		button_14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The arguments are the list, then the folder field, then the name field, which is
				// the order mergerPDF expects.
				mergerPDF(list3, textField_4, textField_3);
			}
		});
		button_14.setBounds(446, 6, 100, 73);
		panel_2.add(button_14);
		
		JPanel panel_3 = new JPanel();
		tabbedPane.addTab("   拆分PDF   ", null, panel_3, null);
		panel_3.setLayout(null);
		
		JPanel panel_8 = new JPanel();
		panel_8.setLayout(null);
		panel_8.setBounds(440, 93, 144, 274);
		panel_3.add(panel_8);
		
		JLabel label_10 = new JLabel("生成文件位置：");
		label_10.setBounds(6, 216, 122, 18);
		panel_8.add(label_10);
		
		JTextField textField_6 = new JTextField();
		textField_6.setText(System.getProperty("user.home")+File.separator+"output");
		textField_6.setEditable(false);
		textField_6.setColumns(10);
		textField_6.setBounds(6, 238, 101, 30);
		panel_8.add(textField_6);
		
		JButton button_15 = new JButton("...");
		button_15.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnChooseFolder(textField_6);
			}
		});
		button_15.setBounds(103, 238, 37, 30);
		panel_8.add(button_15);
		
		JRadioButton radioButton = new JRadioButton("按范围提取");
		radioButton.setSelected(true);
		radioButton.setBounds(6, 6, 115, 18);
		panel_8.add(radioButton);
		
		JTextField textField_5 = new JTextField();
		textField_5.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// An empty or non-numeric start page is reset to 1, because the digit pattern
				// needs at least one digit.
				checkNumber(textField_5, 1);
			}
		});
		textField_5.setBounds(6, 30, 43, 30);
		panel_8.add(textField_5);
		textField_5.setColumns(10);
		
		JTextField textField_7 = new JTextField();
		textField_7.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				checkNumber(textField_7, 1);
			}
		});
		textField_7.setColumns(10);
		textField_7.setBounds(67, 30, 47, 30);
		panel_8.add(textField_7);
		
		JLabel label_8 = new JLabel("~");
		label_8.setBounds(55, 34, 7, 18);
		panel_8.add(label_8);
		
		JLabel label_9 = new JLabel("页");
		label_9.setBounds(119, 35, 12, 18);
		panel_8.add(label_9);
		
		JRadioButton radioButton_1 = new JRadioButton("按页数提取");
		radioButton_1.setBounds(8, 77, 115, 18);
		panel_8.add(radioButton_1);
		
		JTextField textField_8 = new JTextField();
		// Disabled at first because range mode starts selected; the mode buttons below turn it on
		// and off.
		textField_8.setEnabled(false);
		textField_8.setBounds(9, 118, 122, 30);
		panel_8.add(textField_8);
		textField_8.setColumns(10);
		
		JRadioButton radioButton_2 = new JRadioButton("完全拆散");
		radioButton_2.setBounds(8, 162, 136, 18);
		panel_8.add(radioButton_2);
		
		// These three radio buttons share a group, so clicking the selected one again keeps it
		// selected. Each also enables only the fields its mode reads.
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(radioButton);
		modeGroup.add(radioButton_1);
		modeGroup.add(radioButton_2);
		// Runs on mouse press, before the button group changes the selection, and enables only the
		// start and end fields that range mode reads.
		radioButton.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				radioButton_1.setSelected(false);
				radioButton_2.setSelected(false);
				textField_5.setEnabled(true);
				textField_7.setEnabled(true);
				textField_8.setEnabled(false);
			}
		});
		// Page-list mode reads only the comma-separated field, so the range fields are disabled.
		radioButton_1.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				radioButton.setSelected(false);
				radioButton_2.setSelected(false);
				textField_5.setEnabled(false);
				textField_7.setEnabled(false);
				textField_8.setEnabled(true);
			}
		});
		// Splitting into single pages needs no numbers, so all three fields are disabled.
		radioButton_2.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				radioButton_1.setSelected(false);
				radioButton.setSelected(false);
				textField_5.setEnabled(false);
				textField_7.setEnabled(false);
				textField_8.setEnabled(false);
			}
		});
		
		JLabel label_13 = new JLabel("根据需要自己合并");
		label_13.setBounds(17, 185, 118, 18);
		panel_8.add(label_13);
		
		JLabel label_15 = new JLabel("格式：1,2,5,9");
		label_15.setBounds(10, 98, 118, 18);
		panel_8.add(label_15);
		
		JScrollPane scrollPane_4 = new JScrollPane();
		scrollPane_4.setBounds(9, 92, 429, 249);
		panel_3.add(scrollPane_4);
		
		JList<String> list4 = new JList<String>();
		list4.setModel(new DefaultListModel<String>());
		scrollPane_4.setViewportView(list4);
		
		JButton button_16 = new JButton("添加文件");
		button_16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileDialog.setFileFilter(pdfFilter);
				btnAddFile(list4);
			}
		});
		button_16.setBounds(6, 6, 100, 73);
		panel_3.add(button_16);
		
		JButton button_17 = new JButton("添加文件夹");
		button_17.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddFolder(list4,new String[]{".pdf"});
			}
		});
		button_17.setBounds(116, 6, 100, 73);
		panel_3.add(button_17);
		
		JButton button_18 = new JButton("删除选中项");
		button_18.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelete(list4);
			}
		});
		button_18.setBounds(226, 6, 100, 73);
		panel_3.add(button_18);
		
		JButton button_19 = new JButton("清空列表");
		button_19.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClear(list4);
			}
		});
		button_19.setBounds(336, 6, 100, 73);
		panel_3.add(button_19);
		
		JButton button_20 = new JButton("开始任务");
		button_20.setBounds(446, 6, 100, 73);
		panel_3.add(button_20);
		
		JRadioButton radioButton_3 = new JRadioButton("只拆分列表选中项");
		// By default only the selected list entry is split; btnSplitPDF checks this button through
		// radio[3].
		radioButton_3.setSelected(true);
		radioButton_3.setBounds(9, 345, 138, 18);
		panel_3.add(radioButton_3);
		
		JRadioButton radioButton_4 = new JRadioButton("拆分列表所有项");
		radioButton_4.setBounds(160, 345, 115, 18);
		panel_3.add(radioButton_4);
		
		// These two share a group the same way.
		ButtonGroup scopeGroup = new ButtonGroup();
		scopeGroup.add(radioButton_3);
		scopeGroup.add(radioButton_4);
		radioButton_3.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				radioButton_4.setSelected(false);
			}
		});
		radioButton_4.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				radioButton_3.setSelected(false);
			}
		});
		
		button_20.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The order of both arrays matters: btnSplitPDF reads radio[0] and radio[1] for
				// the mode and radio[3] for the scope, and text[0], text[1] and text[2] as start,
				// end and page list.
				JRadioButton[] radio = {radioButton,radioButton_1,radioButton_2,radioButton_3,radioButton_4};
				JTextField[] text ={textField_5,textField_7,textField_8};
				btnSplitPDF(radio,text,textField_6,list4);	
			}
		});
		
		
		JPanel panel_4 = new JPanel();
		tabbedPane.addTab("       关于       ", null, panel_4, null);
		panel_4.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("无叶PDF编辑工具");
		lblNewLabel.setBounds(6, 6, 561, 18);
		panel_4.add(lblNewLabel);
		
		JLabel label_5 = new JLabel("版本：1.0");
		label_5.setBounds(6, 36, 561, 18);
		panel_4.add(label_5);
		
		JLabel label_11 = new JLabel("编写者：张三");
		label_11.setBounds(6, 66, 561, 18);
		panel_4.add(label_11);
		
		JLabel label_12 = new JLabel("完成日期：2017年11月1日");
		label_12.setBounds(6, 96, 561, 18);
		panel_4.add(label_12);
		
		JLabel lbljar = new JLabel("此软件引用第三方JAR包：");
		lbljar.setBounds(6, 126, 561, 18);
		panel_4.add(lbljar);
		
		JLabel lblPdfboxHttpspdfboxapacheorg = new JLabel("PDFBox:     https://pdfbox.apache.org");
		lblPdfboxHttpspdfboxapacheorg.setBounds(126, 156, 561, 18);
		panel_4.add(lblPdfboxHttpspdfboxapacheorg);
		
		JLabel lblItextHttpsitextpdfcom = new JLabel("iText:           https://itextpdf.com/");
		lblItextHttpsitextpdfcom.setBounds(126, 184, 561, 18);
		panel_4.add(lblItextHttpsitextpdfcom);
		
		JLabel lblFeedback = new JLabel("如果有意见或建议，可以发邮件到此邮箱 feedback@mail.example");
		lblFeedback.setBounds(6, 214, 561, 18);
		panel_4.add(lblFeedback);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		// The console sits below the tabs; the vertical scroll bar is always present, because
		// TimerConsole keeps adding lines at the end.
		scrollPane_1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane_1.setBounds(10, 412, 569, 56);
		frame.getContentPane().add(scrollPane_1);
		
		textConsole = new JTextArea();
		textConsole.setEditable(false);
		scrollPane_1.setViewportView(textConsole);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(0, 400, 1000, 2);
		frame.getContentPane().add(separator);
	}

	/**
	 * Adds the one chosen file as an absolute path, with the chooser filter the caller just set.
	 * Cancelling adds nothing, and a path already in the list is added again.
	 */
	private void btnAddFile(JList<String> list) {
		int result = fileDialog.showOpenDialog(frame);
        if (result != JFileChooser.APPROVE_OPTION){
            return;
        }
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
		model.addElement(fileDialog.getSelectedFile().getAbsolutePath());
	}
	
	/**
	 * Only files directly inside the chosen folder are added; subfolders are not entered. The
	 * suffix test is case-sensitive, so "scan.PNG" is skipped. Files are added in the order
	 * listFiles returns them.
	 */
	private void btnAddFolder(JList<String> list,String[] fileType) {
		int result = directoryDialog.showOpenDialog(frame);
        if (result != JFileChooser.APPROVE_OPTION){
            return;
        }
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
		File folder = directoryDialog.getSelectedFile();
		File[] files =folder.listFiles();
		for (int i=0;i<files.length;i++) {
			for (String type:fileType) {
				if (files[i].isFile() && files[i].getName().endsWith(type)) {
					model.addElement(files[i].getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * The chooser opens at the folder the field currently shows. Only an approved choice writes
	 * the new absolute path back; cancelling leaves the field as it was.
	 */
	private void btnChooseFolder(JTextField textField) {
		File output = new File(textField.getText());
		directoryDialog.setCurrentDirectory(output);
		int result = directoryDialog.showOpenDialog(frame);
        if (result != JFileChooser.APPROVE_OPTION){
            return;
        }
        File file = directoryDialog.getSelectedFile();
		textField.setText(file.getAbsolutePath());
	} 
	
	/**
	 * getSelectedIndex gives the lowest selected index, so with several rows selected, only the
	 * first of them is removed. With nothing selected, nothing happens.
	 */
	private void btnDelete(JList<String> list) {
		int n = list.getSelectedIndex();
		if (n == -1) {
			return;
		}
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
		model.remove(n);
	}
	
	private void btnClear(JList<String> list) {
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
		model.clear();
	}
	
	/**
	 * The whole text must be one or more ASCII digits, or it is replaced by n. For example, with n
	 * = 1, "12" stays, while "", " 5" and "12a" all become "1".
	 */
	private void checkNumber(JTextField text,int n) {
		String arg = text.getText();
		Pattern p = Pattern.compile("^\\d+$");
		Matcher m = p.matcher(arg);
		if (!m.find()) {
			text.setText(String.valueOf(n));
		}
	}
	
	/**
	 * Directories are accepted so the user can move through folders in the chooser. The ".pdf"
	 * test is case-sensitive, so "A.PDF" is not shown.
	 */
	private class PDFFilter extends FileFilter{
	    public String getDescription()
	    { 
	        return "PDF Files(*.pdf)"; 
	    }  
	    public boolean accept(File f){  
	        if ((f.getName().endsWith(".pdf"))||(f.isDirectory()))
	        { 
	            return true; 
	        } 
	        else 
	        {  
	            return false;
	        } 
	    }
	}
	
	/**
	 * The same rules as PDFFilter, for the .jpg and .png suffixes.
	 */
	private class ImageFilter extends FileFilter{
	    public String getDescription()
	    {  
	        return "Image Files(*.jpg|*.png)"; 
	    }  
	    public boolean accept(File f)
	    {  
	        if((f.getName().endsWith(".jpg"))||(f.getName().endsWith(".png"))||
	        		(f.isDirectory()))
	        {  
	            return true;  
	        } 
	        else  
	        {  
	            return false;
	        } 
	    }
	}
	
	/**
	 * Runs on every timer tick. It first appends each queued message to the console on its own
	 * line, then checks all four task threads.
	 */
	private class TimerConsole implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			// Polls until the queue is empty, so one tick can show many messages, and an empty
			// queue only leads to the thread checks.
			while (true) {
				String message = queue.poll();
				if (message == null) {
					break;
				}
				textConsole.setText(textConsole.getText()+newLine+message);
			}
			// A thread that has finished is set to null, so its completion line and beep come only
			// once, and the wall is hidden so the controls take input again.
			if (pdfToImageThread != null && !pdfToImageThread.isAlive()) {
				textConsole.setText(textConsole.getText()+newLine+"任务执行完毕!");
				pdfToImageThread = null;
				toolkit.beep();
				btnWall.setVisible(false);
				labelSlow.setVisible(false);
			}
			if (mergerPDFThread != null && !mergerPDFThread.isAlive()) {
				textConsole.setText(textConsole.getText()+newLine+"任务执行完毕!");
				mergerPDFThread = null;
				toolkit.beep();
				btnWall.setVisible(false);
			}
			if (splitPDFThread != null && !splitPDFThread.isAlive()) {
				textConsole.setText(textConsole.getText()+newLine+"任务执行完毕!");
				splitPDFThread = null;
				toolkit.beep();
				btnWall.setVisible(false);
			}
			if (imageToPDFThread != null && !imageToPDFThread.isAlive()) {
				textConsole.setText(textConsole.getText()+newLine+"任务执行完毕!");
				imageToPDFThread = null;
				toolkit.beep();
				btnWall.setVisible(false);
			}
		}
	}
	
	/**
	 * For each PDF, renders its pages with the PDFBox PDFToImage tool into a folder named after
	 * the file, placed inside the chosen output folder. It then renames each file in that folder
	 * whose base name is a plain number to a six-digit, zero-padded name, so the names sort in
	 * page order.
	 */
	private class PDFToImageThread extends Thread{
		
		@Override
		public void run() {
			for (int i=0;i < fileList.length;i++) {
				File file = new File(fileList[i]);
				// The name up to its last dot. For example, "report.pdf" gives the folder
				// "report". Entries added by the buttons end in ".pdf", so there is always a dot.
				int lastIndex = file.getName().lastIndexOf(".");
				String name = file.getName().substring(0, lastIndex);
				File folder = new File(map.get("path")+File.separator+
						name+File.separator);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				try {
					try {
						// put waits while the queue holds 100 messages, until the timer has
						// drained it.
						queue.put("共"+fileList.length+"个文件，正在处理第"+(i+1)+"个...");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					PDFToImage.main(new String[] {"-imageType",map.get("imageType"),"-dpi",map.get("dpi"),
							"-outputPrefix",folder.getAbsolutePath()+File.separator,fileList[i]});
				} catch (IOException e) {  
					e.printStackTrace();
					// offer does not wait; if the queue is full, this failure message is dropped.
					queue.offer("处理失败："+e.getMessage());
				} 
				// Every file in the folder is looked at, including ones left by an earlier run
				// into the same folder.
				File[] files = folder.listFiles();
				for (int j=0;j<files.length;j++) {
					String fname = files[j].getName();
					String path = files[j].getAbsolutePath().replace(fname,"");
					int index = fname.lastIndexOf(".");
					String baseName = fname.substring(0,index);
					String extension = fname.substring(index);
					try {
						// parseInt throws on names that are not plain numbers, and the catch
						// leaves those files alone. For example, "12.jpg" becomes "000012.jpg",
						// and "000012.jpg" is padded back to the same name.
						int n = Integer.parseInt(baseName);
						baseName = padInt(n);
						fname = baseName + extension;
						files[j].renameTo(new File(path+File.separator+fname));
					}catch (Exception e) {
						// names that are not plain page numbers are left unchanged
					}
				}
			}
		}
	}
	
	/**
	 * Pads with zeros to at least six digits. For example, 7 gives "000007", 345 gives "000345",
	 * and 123456 or more is returned as it is.
	 */
	private String padInt(int i) {
		if (i<10) {
			return "00000"+i;
		}else if (i<100) {
			return "0000"+i;
		}else if (i<1000) {
			return "000"+i;
		}else if (i<10000) {
			return "00"+i;
		}else if (i<100000) {
			return "0"+i;
		}else {
			return i+"";
		}
	}

    /**
     * Builds the PDF-to-image task from the tab: the output folder, dpi, image format and every
     * list entry. It then starts PDFToImageThread, with the wall and the slow-task notice shown.
     */
    private void btnPDFToImage(JList<String> list,JTextField textdpi,JTextField output,
			JComboBox<String> combo) {
    	String path= output.getText();
    	File filePath = new File(path);
    	if (!filePath.exists()) {
    		filePath.mkdirs();
    	}
		int dpi = Integer.parseInt(textdpi.getText());
		int pic = combo.getSelectedIndex();
		String picType = "jpg";
		// Only index 1, the PNG entry, changes the format; every other index keeps "jpg".
		if (pic == 1) {
			picType = "png";
		}
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
		if (model.getSize() < 1) {
			textConsole.setText(textConsole.getText()+newLine+"没有选中任何项");
			return;
		}
    	fileList = new String[model.getSize()];
    	for (int i=0 ; i<fileList.length ; i++) {
    		fileList[i] = model.get(i);
    	}
    	map = new HashMap<String, String>();
    	map.put("imageType", picType);
    	map.put("dpi", String.valueOf(dpi));
    	map.put("path", path);
    	// The field is set before start, and both this method and TimerConsole run on the event
    	// thread, so no timer tick can see the field between the two steps. Between them, the
    	// thread is not yet alive and would look finished.
    	pdfToImageThread = new PDFToImageThread();
    	textConsole.setText(textConsole.getText()+newLine+"开始转换...");
    	btnWall.setVisible(true);
    	// Focus moves to the wall so key presses cannot reach the controls it covers.
    	btnWall.requestFocusInWindow();
    	labelSlow.setVisible(true);
    	pdfToImageThread.start();
	}
    
    /**
     * Merges the list entries, in list order, into one file named by the name field in the chosen
     * folder. At least two entries are needed.
     */
    private void mergerPDF(JList<String> list,JTextField path,JTextField name) {
    	DefaultListModel<String> model =(DefaultListModel<String>) list.getModel();
		if (model.getSize()<2) {
			textConsole.setText(textConsole.getText()+newLine+"文件数必须大于等于2");
			return;
		}
		fileList = new String[model.getSize()];
    	for (int i=0 ; i<fileList.length ; i++) {
    		fileList[i] = model.get(i);
    	}
    	File filePath = new File(path.getText());
    	if (!filePath.exists()) {
    		filePath.mkdirs();
    	}
    	map = new HashMap<String, String>();
    	map.put("path", path.getText());
    	map.put("name", name.getText());
    	textConsole.setText(textConsole.getText()+newLine+"开始合并...");
    	mergerPDFThread = new MergerPDFThread();
    	btnWall.setVisible(true);
    	btnWall.requestFocusInWindow();
    	mergerPDFThread.start();
    }
    
   
    
    /**
     * The argument array holds the sources in list order, then the target path last, which is
     * where the PDFBox PDFMerger command line takes its destination. For example, three files give
     * four arguments, with the last being path/name.pdf.
     */
    private class MergerPDFThread extends Thread{
		
		@Override
		public void run() {
			String[] args = new String[fileList.length+1];
			for (int i=0;i<fileList.length;i++) {
				args[i] = fileList[i];
			}
			String path = map.get("path");
			String name = map.get("name");
			String fullpath = path + File.separator + name +".pdf";
			args[args.length-1] = fullpath;
			try {
				PDFMerger.main(args);
			} catch (IOException e) {
				e.printStackTrace();
				// A damaged or unreadable source is reported in the console before completion.
				queue.offer("处理失败："+e.getMessage());
			}
		}
	}
    
    /**
     * Swaps the selected entry with the first one; it does not shift the others. For example,
     * selecting C in [A, B, C, D] gives [C, B, A, D]. The selection follows the moved entry.
     */
    private void btnMoveHead(JList<String> list) {
    	int n = list.getSelectedIndex();
    	if (n==0 || n==-1) {
    		return;
    	}
    	DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
    	String temp = model.get(n);
    	model.set(n, model.get(0));
    	model.set(0, temp);
    	list.setSelectedIndex(0);
    }
    
    /**
     * Swaps the selected entry with the last one. For example, selecting B in [A, B, C, D] gives
     * [A, D, C, B]. An empty list gives n = -1 and returns.
     */
    private void btnMoveEnd(JList<String> list) {
    	int n = list.getSelectedIndex();
    	DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
    	if (n==(model.getSize()-1) || n==-1) {
    		return;
    	}
    	String temp = model.get(n);
    	model.set(n, model.get(model.getSize()-1));
    	model.set(model.getSize()-1, temp);
    	list.setSelectedIndex(model.getSize()-1);
    }
    
    /**
     * Swaps the selected entry with the one above it and moves the selection along; the first row
     * and no selection are left alone.
     */
    private void btnMoveUp(JList<String> list) {
    	int n = list.getSelectedIndex();
    	if (n==0 || n==-1) {
    		return;
    	}
    	DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
    	String temp = model.get(n);
    	model.set(n, model.get(n-1));
    	model.set(n-1, temp);
    	list.setSelectedIndex(n-1);
    }
    
    /**
     * Swaps the selected entry with the one below it; the last row and no selection are left
     * alone.
     */
    private void btnMoveDown(JList<String> list) {
    	int n = list.getSelectedIndex();
    	DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
    	if (n==(model.getSize()-1) || n==-1) {
    		return;
    	}
    	String temp = model.get(n);
    	model.set(n, model.get(n+1));
    	model.set(n+1, temp);
    	list.setSelectedIndex(n+1);
    }
    
    /**
     * Chooses the split mode from map key "type": 0 for a page range, 1 for a list of pages and 2
     * for one file per page. Each source file is handled separately, and a failure on one file is
     * reported before the next file is tried.
     */
    private class SplitPDFThread extends Thread{
		
		@Override
		public void run() {
			int n = Integer.parseInt(map.get("type"));
			String path = map.get("output");
			if (n == 0) {
				String start = map.get("start");
				String end = map.get("end");
				// A start or end that is missing, not a number or below 1 becomes 1, and reversed
				// bounds are swapped. For example, start "5" and end "2" give pages [2, 3, 4, 5],
				// and an empty start with end "3" gives [1, 2, 3].
				int n1=0,n2=0;
				try {
					n1 = Integer.parseInt(start);
					if (n1<1) {
						n1 = 1;
					}
				}catch (Exception e) {
					n1 = 1;
				}
				try {
					n2 = Integer.parseInt(end);
					if (n2<1) {
						n2 = 1;
					}
				}catch (Exception e) {
					n2 = 1;
				}
				if (n1>n2) {
					int temp = n2;
					n2 = n1;
					n1 = temp;
				}
				List<Integer> list  = new ArrayList<Integer>();
				for (int i=n1;i<=n2;i++) {
					list.add(i);
				}
				for (int i=0;i<fileList.length;i++) {
					File file = new File(fileList[i]);
					try {
						queue.put("共"+fileList.length+"个文件，正在处理第"+(i+1)+"个...");
						split(file.getAbsolutePath(), path, list);
					} catch (Exception e) {
						e.printStackTrace();
						queue.offer("处理失败："+e.getMessage());
					} 
				}
			}else if (n == 1) {
				// A full-width comma is treated as a comma. Parts that Integer.valueOf rejects are
				// skipped, while order and repeats are kept. For example, "1，2, 5,x" gives [1, 2],
				// because " 5" has a space.
				String spage = map.get("pages").trim();
				spage = spage.replace("，", ",");
				String[] pages = spage.split(",");
				List<Integer> list  = new ArrayList<Integer>();
				for (int i=0;i<pages.length;i++) {
					try {
						Integer page = Integer.valueOf(pages[i]);
						list.add(page);
					}catch (Exception e) {
						e.printStackTrace();
					}
                }
				for (int i=0;i<fileList.length;i++) {
					File file = new File(fileList[i]);
					try {
						queue.put("共"+fileList.length+"个文件，正在处理第"+(i+1)+"个...");
						split(file.getAbsolutePath(), path, list);
					} catch (Exception e) {
						e.printStackTrace();
						queue.offer("处理失败："+e.getMessage());
					} 
				}
			}else if (n ==2) {
				for (int i=0;i<fileList.length;i++) {
					File file = new File(fileList[i]);
					try {
						queue.put("共"+fileList.length+"个文件，正在处理第"+(i+1)+"个...");
						splitAll(file.getAbsolutePath(), path);
					} catch (Exception e) {
						e.printStackTrace();
						queue.offer("处理失败："+e.getMessage());
					} 
				}
			}
		}
		/**
		 * 
		 * @param srcfile 输入地址文件全路径
		 * @param descpath 输出目录
		 * @param pages 要提取的页数
		 * @throws IOException
		 * @throws DocumentException
		 */
		private void split(String srcfile,String descpath,List<Integer> pages) 
				throws IOException, DocumentException {
			// Writes one PDF that holds the listed pages in list order, inside a folder named
			// after the source's base name, under the same file name as the source.
			File inputFile = new File(srcfile);
			String filename = inputFile.getName();
			String folder = descpath+File.separator + 
		    			filename.substring(0,filename.lastIndexOf("."));
			new File(folder).mkdirs();
			File outputFile = new File(folder+File.separator+filename);
			
			FileInputStream fis = new FileInputStream(inputFile);
			FileOutputStream fos = new FileOutputStream(outputFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			
			// The streams are closed even when a page number is past the end or the source is
			// damaged.
			try {
				PdfReader pf = new PdfReader(fis);
				// Counts down from 4 until n is a page that exists, so the output uses the size of
				// page 4, or of the last page when there are fewer. For example, a 2-page source
				// steps 4, 3, 2 and uses page 2.
				int n=4;
				while (true) {
					if (n>pf.getNumberOfPages()) {
						n--;
					}else {
						break;
					}
				}
				// The document keeps this one page size, so every imported page is drawn at the
				// origin of a page of that size.
				Document document = new Document(pf.getPageSize(n));
				PdfWriter pw = PdfWriter.getInstance(document, bos);
				document.open();
				PdfContentByte pb = pw.getDirectContent();
				for (int i=0;i<pages.size();i++) {
					// Each list entry starts its own page, so a page number listed twice is copied
					// twice.
					document.newPage();
					PdfImportedPage importedPage = pw.getImportedPage(pf, pages.get(i));
					pb.addTemplate(importedPage, 0, 0);
				}
				document.close();
			} finally {
				fis.close();
				bos.close();
			}
		}
		
		/**
		 * Writes each page of the source to its own file, named by its zero-padded 1-based page
		 * number. For example, page 3 becomes 000003.pdf, and each file takes the size of its own
		 * page.
		 */
		private void splitAll(String srcfile,String descpath) 
				throws IOException, DocumentException {
			File inputFile = new File(srcfile);
			String filename = inputFile.getName();
			String folder = descpath+File.separator + 
		    			filename.substring(0,filename.lastIndexOf("."));
			new File(folder).mkdirs();
			FileInputStream fis = new FileInputStream(inputFile);
			PdfReader pf = new PdfReader(fis);
			for (int i=0;i<pf.getNumberOfPages();i++) {
				Document document = new Document(pf.getPageSize(i+1));
				File outputFile = new File(folder+File.separator+padInt(i+1)+".pdf");
				FileOutputStream fos = new FileOutputStream(outputFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PdfWriter pw = PdfWriter.getInstance(document, bos);
				document.open();
				PdfContentByte pb = pw.getDirectContent();
				document.newPage();
				// PdfReader numbers pages from 1, hence i + 1 for the 0-based loop counter.
				PdfImportedPage importedPage = pw.getImportedPage(pf, (i+1));
				pb.addTemplate(importedPage, 0, 0);
				document.close();
				bos.close();
			}
			fis.close();
		}
	}
	
	/**
	 * Fills fileList with either every list entry or only the selected one, decides the split mode
	 * from the mode buttons and stores all three number fields, leaving the thread to read only
	 * the fields its mode needs.
	 */
	private void btnSplitPDF(JRadioButton[] radio,JTextField[] text,
			JTextField path,JList<String> list) {
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
		// radio[3] is the "selected entry only" button. When it is not selected, every entry is
		// used, and an empty list starts a thread that processes nothing.
		if (!radio[3].isSelected()) {
			fileList = new String[model.size()];
			for (int i = 0 ; i<fileList.length; i++) {
				fileList[i] = model.get(i);
			}
		}else {
			if (list.getSelectedIndex() == -1) {
				textConsole.setText(textConsole.getText()+newLine+"请在列表中选择你要拆分的项...");
				return;
			}
			// Only the lowest selected index is used, even when several rows are selected.
			fileList = new String[] {model.get(list.getSelectedIndex())};
		}
		// The mode is 2, one file per page, unless the range button (0) or the page-list button
		// (1) is selected.
		int n = 2;
		if (radio[0].isSelected()) {
			n=0;
		}else if (radio[1].isSelected()) {
			n=1;
		}
		map = new HashMap<String, String>();
		map.put("type", String.valueOf(n));
		map.put("start", text[0].getText());
		map.put("end", text[1].getText());
		map.put("pages", text[2].getText());
		map.put("output", path.getText());
		splitPDFThread = new SplitPDFThread();
		textConsole.setText(textConsole.getText()+newLine+"开始拆分...");
		btnWall.setVisible(true);
		btnWall.requestFocusInWindow();
		splitPDFThread.start();
	}
	
	/**
	 * Starts a task that puts every listed image, in list order, into a single PDF named by the
	 * name field in the chosen folder. The map is filled before the empty-list check, and nothing
	 * starts when the list is empty.
	 */
	private void btnImageToPDF(JList<String> list,JTextField textname,JTextField textpath) {
		map = new HashMap<String, String>();
		map.put("path", textpath.getText());
		map.put("name", textname.getText());
		DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
    	if (model.getSize() < 1) {
			textConsole.setText(textConsole.getText()+newLine+"没有选中任何项");
			return;
		}
    	fileList = new String[model.getSize()];
    	for (int i=0 ; i<fileList.length ; i++) {
    		fileList[i] = model.get(i);
    	}
    	imageToPDFThread = new ImageToPDFThread();
    	textConsole.setText(textConsole.getText()+newLine+"开始转换...");
    	btnWall.setVisible(true);
    	btnWall.requestFocusInWindow();
    	imageToPDFThread.start();
	}
	
    /**
     * Sends no progress messages; the console shows only the start line and, through TimerConsole,
     * the completion line.
     */
    private class ImageToPDFThread extends Thread{
		
		@Override
		public void run() {
			String path = map.get("path");
			String name = map.get("name");
			try {
				File ofile = new File (path+File.separator + name + ".pdf");
				FileOutputStream fos = new FileOutputStream(ofile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
		        Document document = new Document();
		        PdfWriter pw = PdfWriter.getInstance(document, bos);
		        document.open();
		        PdfContentByte pb = pw.getDirectContent();
		        // setPageSize is called before newPage, so the page newPage starts takes the size
		        // of that image, and the image fills it from the lower-left corner.
		        for (int i=0;i<fileList.length;i++) {
		        	try {  
				        Image img = Image.getInstance(fileList[i]);  
				        document.setPageSize(new Rectangle(img.getWidth(), img.getHeight()));  
				        document.newPage();  
				        img.setAbsolutePosition(0, 0);  
				        pb.addImage(img);  
		    		} catch(IOException e) {  
		    			e.printStackTrace();
		    		} 
		        }
		        // The document is closed before the writer, and the buffered stream last, so the
		        // finished PDF is written out before the file is closed.
		        document.close();
		        pw.close();
		        bos.close();
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	}
}

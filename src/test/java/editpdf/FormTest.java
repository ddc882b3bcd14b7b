/*
 * Exercises the editpdf form end to end. setUp writes sample PDFs and images into a temporary
 * input folder and points user.home at a temporary home, so results are read back from
 * home/output. It then builds the form on the event thread and shows its window. Tests select a
 * tab, fill its list model and fields, and click the tab's own buttons through helpers that walk
 * the component tree; Swing access goes through on or edt, which block in invokeAndWait.
 * Background tasks are awaited by counting the completion message in the console.
 */
package editpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window: the form is made on the event thread, its controls are found by walking
 * the window, and its own buttons are clicked.
 */
public class FormTest {
	/**
	 * Message the console gets once per finished task; waitDone counts its occurrences, so later
	 * waits in one test pass the running total, not one.
	 */
	private static final String DONE = "任务执行完毕!";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Temporary user.home; the form's output folder is expected at home/output.
	 */
	private File home;
	/**
	 * Input fixtures: doc.pdf (5 pages), two.pdf (2), sub/inner.pdf (1) and three blank images.
	 */
	private File in;
	private Form form;
	private JFrame frame;
	private JTextArea console;
	/**
	 * Content of the tab last chosen by tab(); button, text and list search only inside it, so a
	 * test must call tab first.
	 */
	private JPanel panel;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		// Set before the form is built, as the assertions on home/output rely on the output
		// landing under this folder.
		System.setProperty("user.home", home.getPath());
		in = tmp.newFolder("in");
		new File(in, "sub").mkdir();
		pdf("doc", 5);
		pdf("two", 2);
		// Lies in a subfolder so folder adding can be shown not to descend into it.
		pdf("sub/inner", 1);
		image("a.png", 40, 20);
		image("b.jpg", 30, 60);
		// The GIF lets the image filter be shown to leave out that extension.
		image("c.gif", 30, 60);
		// Built on the event thread; the private frame is then read by reflection.
		form = edt(Form::new);
		frame = (JFrame) field("frame");
		on(() -> frame.setVisible(true));
		console = all(frame.getContentPane(), JTextArea.class).get(0);
	}

	@After
	public void tearDown() throws Exception {
		// Disposes every frame, including one opened by Form.main, so windows do not carry over
		// into later tests.
		on(() -> {
			for (Frame opened : Frame.getFrames()) {
				opened.dispose();
			}
		});
	}

	@Test
	public void startOpensTheWindowWithItsTabsAndMakesTheOutputFolder() throws Exception {
		File newHome = tmp.newFolder("newhome");
		// A fresh home with no output folder, so the assertion below shows that start creates it.
		System.setProperty("user.home", newHome.getPath());
		Form.main(new String[0]);
		// The window main opened is the showing frame that is not the one built in setUp.
		JFrame opened = edt(() -> {
			for (Frame shown : Frame.getFrames()) {
				if (shown.isShowing() && shown != frame) {
					return (JFrame) shown;
				}
			}
			return null;
		});
		assertNotNull(opened.getIconImage());
		JTabbedPane tabs = all(opened.getContentPane(), JTabbedPane.class).get(0);
		String titles = "";
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Titles are trimmed, as the tab labels may carry padding.
			titles += tabs.getTitleAt(i).trim() + ",";
		}
		assertEquals("PDF转图片,图片转PDF,合并PDF,拆分PDF,关于,", titles);
		assertEquals(1, all(opened.getContentPane(), JTextArea.class).size());
		assertTrue(new File(newHome, "output").isDirectory());
	}

	@Test
	public void fileListsAddFilesAndFoldersByExtensionDeleteAndClear() throws Exception {
		on(() -> tab("图片转PDF"));
		answer("fileDialog", new File(in, "a.png"));
		click("添加文件");
		JFileChooser fileDialog = (JFileChooser) field("fileDialog");
		assertTrue(fileDialog.getFileFilter().accept(new File("x.jpg")));
		assertFalse(fileDialog.getFileFilter().accept(new File("x.pdf")));
		answer("directoryDialog", in);
		click("添加文件夹");
		// a.png is listed twice: a file already in the list is added again, while c.gif and the
		// subfolder's files are left out.
		assertEquals("[a.png, a.png, b.jpg]", entries());
		click("删除选中项");
		// With nothing selected, delete changes nothing.
		assertEquals("[a.png, a.png, b.jpg]", entries());
		on(() -> list().setSelectedIndex(0));
		click("删除选中项");
		assertEquals("[a.png, b.jpg]", entries());
		click("清空列表");
		assertEquals("[]", entries());
		on(() -> tab("PDF转图片"));
		answer("directoryDialog", in);
		click("添加文件夹");
		// The PDF tab's folder add keeps only top-level PDFs; sub/inner.pdf does not appear.
		assertEquals("[doc.pdf, two.pdf]", entries());
	}

	@Test
	public void reorderSwapsAndStopsAtEitherEnd() throws Exception {
		on(() -> {
			tab("合并PDF");
			add("a", "b", "c", "d");
			list().setSelectedIndex(2);
		});
		// Each pair is a button and the expected order@selection, starting from abcd with c
		// selected. Move-to-end buttons swap the selected entry with the end one: from bcad@1,
		// moving to last swaps c and d, giving bdac@3. Steps at an end leave the list and
		// selection unchanged.
		String[][] steps = { { "移至第一行", "cbad@0" }, { "上移一行", "cbad@0" }, { "移至第一行", "cbad@0" },
				{ "下移一行", "bcad@1" }, { "移至最后一行", "bdac@3" }, { "下移一行", "bdac@3" },
				{ "移至最后一行", "bdac@3" }, { "上移一行", "bdca@2" } };
		for (String[] step : steps) {
			click(step[0]);
			String state = edt(() -> {
				String s = "";
				for (int i = 0; i < list().getModel().getSize(); i++) {
					s += list().getModel().getElementAt(i);
				}
				return s + "@" + list().getSelectedIndex();
			});
			assertEquals(step[0], step[1], state);
		}
	}

	@Test
	public void outputButtonOpensAtTheShownFolderAndShowsTheChosenOne() throws Exception {
		on(() -> tab("PDF转图片"));
		File elsewhere = tmp.newFolder("elsewhere");
		// The answer helper records where the chooser opened, which should be the output folder
		// shown in the tab.
		AtomicReference<File> openedAt = answer("directoryDialog", elsewhere);
		click("...");
		assertEquals(new File(home, "output").getAbsoluteFile(), openedAt.get().getAbsoluteFile());
		assertEquals(elsewhere.getAbsolutePath(), text(1).getText());
	}

	@Test
	public void pdfToImagesWritesAnImageAPageAtTheDpi() throws Exception {
		// Runs in one event-thread step so the slow-task notice is read right after the start
		// click, before the task can end.
		JLabel slow = edt(() -> {
			tab("PDF转图片");
			add(new File(in, "doc.pdf").getPath());
			text(0).setText("36");
			// The second format choice; the PNG file names asserted below follow from it.
			all(panel, JComboBox.class).get(0).setSelectedIndex(1);
			button("开始任务").doClick();
			for (JLabel label : all(panel, JLabel.class)) {
				if (label.getText().startsWith("此任务耗时较长")) {
					return label;
				}
			}
			return null;
		});
		assertTrue(slow.isVisible());
		waitDone(1);
		// Each PDF gets a subfolder named after it, with one image per page named by its six-digit
		// page number from 1.
		File dir = new File(home, "output/doc");
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals("[000001.png, 000002.png, 000003.png, 000004.png, 000005.png]", Arrays.toString(names));
		// Pages are 144 points wide, so at 36 dpi the width is 144 / 72 * 36 = 72 pixels.
		assertEquals(72, ImageIO.read(new File(dir, "000001.png")).getWidth());
		assertFalse(edt(slow::isVisible));
	}

	@Test
	public void imagesToPdfMakesAPageAnImageInListOrder() throws Exception {
		on(() -> {
			tab("图片转PDF");
			// b.jpg is moved above a.png, so the 30x60 page comes first; each page's media box
			// matches its image's pixel size.
			add(new File(in, "a.png").getPath(), new File(in, "b.jpg").getPath());
			list().setSelectedIndex(1);
			button("上移一行").doClick();
			text(0).setText("pictures");
			button("开始任务").doClick();
		});
		waitDone(1);
		try (PDDocument pdf = PDDocument.load(new File(home, "output/pictures.pdf"))) {
			assertEquals(2, pdf.getNumberOfPages());
			assertEquals("[0.0,0.0,30.0,60.0]", pdf.getPage(0).getMediaBox().toString());
			assertEquals("[0.0,0.0,40.0,20.0]", pdf.getPage(1).getMediaBox().toString());
		}
	}

	@Test
	public void mergeJoinsThePdfsInListOrder() throws Exception {
		on(() -> {
			tab("合并PDF");
			add(new File(in, "two.pdf").getPath(), new File(in, "doc.pdf").getPath());
			text(0).setText("both");
			button("开始任务").doClick();
		});
		waitDone(1);
		// Pages follow list order, not name order.
		assertEquals("two 1,two 2,doc 1,doc 2,doc 3,doc 4,doc 5", pages("both.pdf"));
	}

	@Test
	public void splitExtractsARangeOfTheSelectedFileEvenWhenClickedAgainAndBreaksUpEveryFile() throws Exception {
		on(() -> {
			tab("拆分PDF");
			add(new File(in, "doc.pdf").getPath(), new File(in, "two.pdf").getPath());
			list().setSelectedIndex(0);
			// Start and end page fields of the range extraction: pages 2 to 3 of the selected
			// doc.pdf.
			text(1).setText("2");
			text(2).setText("3");
			// The radio buttons react to mouse press and release, so doClick would not switch
			// them.
			press("按范围提取");
			press("只拆分列表选中项");
			button("开始任务").doClick();
		});
		waitDone(1);
		assertEquals("doc 2,doc 3", pages("doc/doc.pdf"));
		// Only the selected file is split, so nothing is written for two.pdf.
		assertFalse(new File(home, "output/two").exists());
		on(() -> {
			press("完全拆散");
			press("拆分列表所有项");
			button("开始任务").doClick();
		});
		// Second completion in this test, hence the count of 2.
		waitDone(2);
		assertEquals("doc 4", pages("doc/000004.pdf"));
		assertEquals("two 2", pages("two/000002.pdf"));
		assertEquals(2, new File(home, "output/two").list().length);
	}

	@Test
	public void progressShowsInTheConsoleWhileTheWallBlocksClicks() throws Exception {
		// Finds what a click 10 pixels into the start button would hit: the covering wall while a
		// task runs, the button itself after.
		Callable<Component> clicked = () -> {
			Point p = SwingUtilities.convertPoint(button("开始任务"), 10, 10, frame.getContentPane());
			return SwingUtilities.getDeepestComponentAt(frame.getContentPane(), p.x, p.y);
		};
		Component during = edt(() -> {
			tab("拆分PDF");
			add(new File(in, "doc.pdf").getPath());
			list().setSelectedIndex(0);
			button("开始任务").doClick();
			return clicked.call();
		});
		assertEquals(wall(), during);
		waitDone(1);
		String log = edt(console::getText);
		int begun = log.indexOf("开始拆分...");
		int progress = log.indexOf("共1个文件，正在处理第1个...");
		// The start line must come before the progress line, and both before the completion
		// message.
		assertTrue(log, begun >= 0 && begun < progress && progress < log.indexOf(DONE));
		assertEquals(button("开始任务"), edt(clicked));
	}

	@Test
	public void aboutShowsVersionAuthorDateLibrariesAndFeedback() throws Exception {
		on(() -> tab("关于"));
		String shown = "";
		for (JLabel label : all(panel, JLabel.class)) {
			shown += label.getText() + "\n";
		}
		for (String part : new String[] { "版本：1.0", "编写者：", "完成日期：", "PDFBox", "iText", "feedback@" }) {
			assertTrue(part, shown.contains(part));
		}
	}

	@Test
	public void dpiFieldTakesDigitsOnlyAndAtLeastOne() throws Exception {
		// Each case is typed text and the text kept on focus loss: non-digits fall back to 120, 0
		// is raised to 1, 300 stays.
		String[][] cases = { { "7a", "120" }, { "0", "1" }, { "300", "300" } };
		for (String[] c : cases) {
			String shown = edt(() -> {
				tab("PDF转图片");
				text(0).setText(c[0]);
				// Focus listeners are called directly, as the check runs on focus loss.
				for (FocusListener listener : text(0).getFocusListeners()) {
					listener.focusLost(new FocusEvent(text(0), FocusEvent.FOCUS_LOST));
				}
				return text(0).getText();
			});
			assertEquals(c[0], c[1], shown);
		}
	}

	@Test
	public void splitRangesAndPageListsFollowTheirRules() throws Exception {
		on(() -> {
			tab("拆分PDF");
			add(new File(in, "doc.pdf").getPath());
			press("拆分列表所有项");
		});
		// Start 4 and end 2 still give pages 2 to 4, as the bounds are ordered; an empty start
		// with end 0 gives page 1 alone.
		String[][] ranges = { { "4", "2", "doc 2,doc 3,doc 4" }, { "", "0", "doc 1" } };
		for (int i = 0; i < ranges.length; i++) {
			String[] range = ranges[i];
			on(() -> {
				text(1).setText(range[0]);
				text(2).setText(range[1]);
				button("开始任务").doClick();
			});
			// Each run rewrites doc/doc.pdf, and the wait passes the running total of completions.
			waitDone(i + 1);
			assertEquals(range[2], pages("doc/doc.pdf"));
		}
		on(() -> {
			press("按页数提取");
			// A full-width comma also separates pages and the non-number x is dropped; pages come
			// out in the order listed.
			text(3).setText("5，1,x,3");
			button("开始任务").doClick();
		});
		waitDone(3);
		assertEquals("doc 5,doc 1,doc 3", pages("doc/doc.pdf"));
	}

	@Test
	public void tasksAreRefusedWithoutEnoughFiles() throws Exception {
		// Each case is the tab, the one file to add (empty for none) and the message the console
		// must end with.
		String[][] cases = { { "PDF转图片", "", "没有选中任何项" }, { "图片转PDF", "", "没有选中任何项" },
				{ "合并PDF", "doc.pdf", "文件数必须大于等于2" }, { "拆分PDF", "doc.pdf", "请在列表中选择你要拆分的项..." } };
		for (String[] c : cases) {
			String log = edt(() -> {
				tab(c[0]);
				if (!c[1].isEmpty()) {
					add(new File(in, c[1]).getPath());
				}
				button("开始任务").doClick();
				// A refused task does not raise the wall.
				assertFalse(wall().isVisible());
				return console.getText();
			});
			assertTrue(c[0], log.endsWith(c[2]));
		}
	}

	private void pdf(String name, int pages) throws Exception {
		// Pages are 144 by 216 points; each page's text is the name's last part and page number,
		// so sub/inner writes "inner 1".
		Document document = new Document(new Rectangle(144, 216));
		PdfWriter.getInstance(document, new FileOutputStream(new File(in, name + ".pdf")));
		document.open();
		for (int i = 1; i <= pages; i++) {
			document.newPage();
			document.add(new Paragraph(new File(name).getName() + " " + i));
		}
		document.close();
	}

	private void image(String name, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The format name is the text after the one-letter name and dot, for example "png" from
		// "a.png".
		ImageIO.write(image, name.substring(2), new File(in, name));
	}

	/** The page texts of an output PDF, joined with commas. */
	private String pages(String name) throws Exception {
		String texts = "";
		try (PDDocument pdf = PDDocument.load(new File(home, "output/" + name))) {
			PDFTextStripper stripper = new PDFTextStripper();
			// Extracts one page at a time so each page's text can be compared separately.
			for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
				stripper.setStartPage(i);
				stripper.setEndPage(i);
				texts += (i > 1 ? "," : "") + stripper.getText(pdf).trim();
			}
		}
		return texts;
	}

	private void on(Runnable step) throws Exception {
		SwingUtilities.invokeAndWait(step);
	}

	/**
	 * A FutureTask carries the step's result, or its exception wrapped by get, back from the event
	 * thread.
	 */
	private <T> T edt(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<T>(step);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private Object field(String name) throws Exception {
		Field f = Form.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(form);
	}

	/**
	 * Leaves panel unchanged if no title matches.
	 */
	private void tab(String title) {
		JTabbedPane tabs = all(frame.getContentPane(), JTabbedPane.class).get(0);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (tabs.getTitleAt(i).trim().equals(title)) {
				tabs.setSelectedIndex(i);
				panel = (JPanel) tabs.getComponentAt(i);
			}
		}
	}

	/**
	 * Depth-first in component order, so the indexes used by text, list and wall follow the
	 * layout's nesting order.
	 */
	private <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	private AbstractButton button(String text) {
		for (AbstractButton b : all(panel, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * The first button in the whole content pane, which these tests treat as the wall covering the
	 * window during a task.
	 */
	private AbstractButton wall() {
		return all(frame.getContentPane(), AbstractButton.class).get(0);
	}

	private JTextField text(int index) {
		return all(panel, JTextField.class).get(index);
	}

	@SuppressWarnings("unchecked")
	private JList<String> list() {
		return all(panel, JList.class).get(0);
	}

	/**
	 * Fills the model directly, skipping the dialogs; must run on the event thread.
	 */
	private void add(String... entries) {
		for (String entry : entries) {
			((DefaultListModel<String>) list().getModel()).addElement(entry);
		}
	}

	/** The tab's entries by file name, sorted, since a folder lists its files in no set order. */
	private String entries() throws Exception {
		return edt(() -> {
			String[] names = new String[list().getModel().getSize()];
			for (int i = 0; i < names.length; i++) {
				names[i] = new File(list().getModel().getElementAt(i)).getName();
			}
			Arrays.sort(names);
			return Arrays.toString(names);
		});
	}

	/** Answers the chooser once it shows, and keeps the folder it opened at. */
	private AtomicReference<File> answer(String chooserField, File choice) throws Exception {
		// Must be called before the click, because the click blocks in invokeAndWait until the
		// dialog closes. The Timer fires on the event thread, which the modal dialog keeps pumping
		// while it shows.
		JFileChooser chooser = (JFileChooser) field(chooserField);
		AtomicReference<File> openedAt = new AtomicReference<File>();
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			if (chooser.isShowing()) {
				timer.stop();
				// Read before approving, as the selection may change the current directory.
				openedAt.set(chooser.getCurrentDirectory());
				chooser.setSelectedFile(choice);
				chooser.approveSelection();
			}
		});
		timer.start();
		return openedAt;
	}

	private void click(String text) throws Exception {
		on(() -> button(text).doClick());
	}

	/** A mouse press and release, which the split tab's radio buttons listen for. */
	private void press(String text) {
		AbstractButton radio = button(text);
		// Dispatched synchronously, so the caller must be on the event thread.
		radio.dispatchEvent(new MouseEvent(radio, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		radio.dispatchEvent(new MouseEvent(radio, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1,
				false, MouseEvent.BUTTON1));
	}

	private void waitDone(int times) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// Splitting with limit -1 keeps a trailing empty part, so parts minus one counts the
		// messages: "x" followed by one message splits into two parts, a count of 1. Polls every
		// 100 ms for up to 60 seconds.
		while (edt(console::getText).split(DONE, -1).length - 1 < times) {
			assertTrue("no " + DONE, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		// Once the task has finished, the wall must be hidden again.
		assertFalse(edt(wall()::isVisible));
	}
}

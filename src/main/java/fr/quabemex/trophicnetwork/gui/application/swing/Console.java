package fr.quabemex.trophicnetwork.gui.application.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Represents a simple console
 * 
 * On first open, wraps standard input, output and error streams in a nice
 * console
 * 
 * 
 */
public class Console extends JFrame {

	private static final long serialVersionUID = -3941351820973793522L;

	private static boolean created = false;

	private static final int SIZE_LIMIT = 24000;

	private String inputBuffer;

	private final JEditorPane outputWindow;
	private final JEditorPane errorWindow;
	private final JTextField inputWindow;
	private final JButton sendButton;

	private class TextOutputStream extends OutputStream {

		private final StringBuffer outputBuffer;
		private final boolean isErrorOutput;
		/** Set while an update of the window waits on the event thread. */
		private volatile boolean updatePending;

		public TextOutputStream(boolean isErrorOutput) {
			this.outputBuffer = new StringBuffer();
			this.isErrorOutput = isErrorOutput;
		}

		@Override
		public void write(int b) throws IOException {
			char c = (char) b;
			outputBuffer.append(c);

			// Trims from the front once past the limit: drops up to and including the first line
			// separator, or the first 80 chars when none exists past index 0. With fewer than 80
			// chars the replace end is clamped to the length.
			if (outputBuffer.length() > SIZE_LIMIT) {
				int index = outputBuffer.indexOf(NEW_LINE);
				if (index > 0) {
					outputBuffer.replace(0, index + Console.NEW_LINE.length(), "");
				} else {
					outputBuffer.replace(0, 80, "");
				}
			}

			// The window is updated on the event thread, from the buffer as it is then, and each
			// update rewrites the whole HTML document, whose size the limit bounds. While one
			// update waits there, later writes need none of their own.
			if (!updatePending) {
				updatePending = true;
				SwingUtilities.invokeLater(() -> {
					updatePending = false;
					if (!isErrorOutput) {
						updateOutputWindow(toHtml(outputBuffer.toString()));
					} else {
						updateErrorWindow(toHtml(outputBuffer.toString()));
					}
				});
			}

		}

		/**
		 * A run of bytes from the print stream is decoded as a whole, with the charset that the
		 * print stream encodes with, so that a character of several bytes is written as one.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			for (char c : new String(b, off, len).toCharArray()) {
				write(c);
			}
		}
	}

	/**
	 * Escapes the text for the HTML view, so that what is printed is shown as it is, and not read
	 * as markup; only the colour tags of the echo of a typed line (see setInputBuffer) are kept.
	 */
	private static String toHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace("&lt;font color=#00FF00>", "<font color=#00FF00>")
				.replace("&lt;/font>", "</font>").replace(NEW_LINE, "<br>");
	}

	private class TextInputStream extends InputStream {

		private String buffer;
		private int index;

		@Override
		public int read() throws IOException {
			// A new line is fetched only once the previous one is exhausted; empty strings are
			// skipped.
			if (buffer == null) {
				buffer = waitForInputBuffer();
				while (buffer != null && buffer.length() == 0) {
					buffer = waitForInputBuffer();
				}
				index = 0;
			}

			if (buffer == null) {
				return -1;
			}

			// Returns -1 at the end of each line, so readers see end-of-stream per line, and the
			// next read blocks for fresh input.
			if (index >= buffer.length()) {
				buffer = null;
				return -1;
			}

			return buffer.charAt(index++);
		}

	}

	private void updateOutputWindow(String text) {
		synchronized (outputWindow) {
			outputWindow.setText(HTML_BEGIN + text + HTML_END);
			// Keeps the caret at the end so the view scrolls to the latest output.
			outputWindow.setCaretPosition(outputWindow.getDocument().getLength() - 1);
		}
	}

	private void updateErrorWindow(String text) {
		synchronized (errorWindow) {
			errorWindow.setText(HTML_BEGIN + "<font color=#FF0000>" + text + "</font>" + HTML_END);
			errorWindow.setCaretPosition(errorWindow.getDocument().getLength() - 1);
		}
	}

	/**
	 * Single-slot handoff with setInputBuffer: blocks until a line is posted, then empties the
	 * slot and wakes a sender waiting for it. Interrupts are ignored and waiting resumes.
	 */
	private synchronized String waitForInputBuffer() {
		if (inputBuffer == null) {
			sendButton.setEnabled(true);
			while (inputBuffer == null) {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		String s = inputBuffer;
		inputBuffer = null;
		notifyAll();
		return s;
	}

	private synchronized void setInputBuffer(String buffer) {
		sendButton.setEnabled(false);
		// Waits until the previous line has been consumed, so lines are never overwritten.
		while (inputBuffer != null) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				return;
			}
		}
		inputBuffer = buffer;
		// Echoes the typed line to the output window in green, via the redirected standard output.
		System.out.print("<font color=#00FF00>" + buffer + "</font>");
		notifyAll();
	}

	private final static String NEW_LINE = System.getProperty("line.separator");
	private final static String HTML_BEGIN = "<html><body>";
	private final static String HTML_END = "</body></html>";

	/**
	 * Constructor
	 */
	public Console() {
		super("Console");

		// The standard streams are replaced process-wide, so only one instance is allowed; later
		// constructions throw.
		if (!created) {

			System.setIn(new TextInputStream());
			System.setOut(new PrintStream(new TextOutputStream(false)));
			System.setErr(new PrintStream(new TextOutputStream(true)));

			getContentPane().setLayout(new BorderLayout());

			outputWindow = new JEditorPane();
			outputWindow.setContentType("text/html");
			outputWindow.setEditable(false);
			outputWindow.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JScrollPane outputScroll = new JScrollPane(outputWindow, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			errorWindow = new JEditorPane();
			errorWindow.setContentType("text/html");
			errorWindow.setEditable(false);
			errorWindow.setBorder(BorderFactory.createLineBorder(Color.RED));
			JScrollPane errorScroll = new JScrollPane(errorWindow, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			JSplitPane centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, outputScroll, errorScroll);
			centerPane.setResizeWeight(1d);
			centerPane.setOneTouchExpandable(true);
			getContentPane().add(centerPane, BorderLayout.CENTER);

			JPanel southPanel = new JPanel(new BorderLayout());
			inputWindow = new JTextField();
			inputWindow.addKeyListener(new KeyAdapter() {

				@Override
				public void keyTyped(KeyEvent e) {
					// Enter sends the line the same way as the button.
					if (e.getKeyChar() == '\n') {
						e.consume();
						sendButton.doClick();
					}
				}

			});
			southPanel.add(inputWindow, BorderLayout.CENTER);
			sendButton = new JButton("Send");
			sendButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					String text = inputWindow.getText();
					// Empty input is not sent; the line separator is appended so readers see a
					// complete line.
					if (text.length() > 0) {
						inputWindow.setText("");
						setInputBuffer(text + NEW_LINE);
						inputWindow.grabFocus();
					}
				}

			});
			southPanel.add(sendButton, BorderLayout.EAST);
			getContentPane().add(southPanel, BorderLayout.SOUTH);

			setMinimumSize(new Dimension(320, 240));
			setPreferredSize(new Dimension(640, 480));
			// Closing is ignored because the window holds the redirected standard streams.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			pack();
			setVisible(true);

			// Set after pack and setVisible, since a proportional divider location needs a
			// laid-out pane.
			centerPane.setDividerLocation(0.7d);

			created = true;
		} else {
			throw new RuntimeException("Can not create more than one instance of console");
		}
	}

}

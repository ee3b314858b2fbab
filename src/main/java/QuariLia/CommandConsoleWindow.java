/*
 * Non-modal console frame that sends each typed line to a CommandProcessor and appends both the
 * echoed command and the whole result buffer to a read-only transcript. Each command also makes
 * the parent TopLevelWindow refresh its own display, so changes made from the console show up
 * there too.
 */
package QuariLia;

import SelvaTia.CommandProcessor;
import SelvaTia.CommandResultBuffer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class CommandConsoleWindow extends JFrame implements ActionListener
{
    // The parent TopLevelWindow
    private TopLevelWindow parentWindow;

    private JPanel contentPane;
    private JPanel inputPane;
    private JPanel intermediatePane;
    private JTextField inputLine;
    private JButton inputButton;
    private JTextArea outputArea;
    
    private CommandProcessor commandProcessor;
    /**
     * Holds the result of the latest command only; every command replaces it.
     */
    private CommandResultBuffer commandResultBuffer;

    public CommandConsoleWindow(TopLevelWindow parentWindow, CommandProcessor commandProcessor)
    {
        this.parentWindow = parentWindow;
        JLabel inputLabel = new JLabel("Input: ");
        inputLine = new JTextField();
        inputButton = new JButton("Process command");
        // Makes Enter trigger the button, so a command can be submitted from the input field with
        // the keyboard.
        this.getRootPane().setDefaultButton(inputButton);
        inputButton.addActionListener(this);

        outputArea = new JTextArea();
        outputArea.setEditable(false);
        outputArea.setFont(new Font("monospaced", Font.PLAIN, 12));
        // The transcript always ends in a prompt, and each command is echoed after it.
        outputArea.append("> ");

        JScrollPane scrollPane = new JScrollPane(outputArea,
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        this.commandProcessor = commandProcessor;

        inputPane = new JPanel();
        inputPane.setLayout(new BoxLayout(inputPane, BoxLayout.X_AXIS));
        inputPane.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        inputPane.add(inputLabel);
        inputPane.add(inputLine);
        inputPane.add(inputButton);

        intermediatePane = new JPanel();
        intermediatePane.setLayout(new BorderLayout());
        intermediatePane.add(inputPane, BorderLayout.NORTH);
        intermediatePane.add(scrollPane, BorderLayout.CENTER);

        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(intermediatePane, BorderLayout.CENTER);

        // Empty panels act as margins around the center panel
        contentPane.add(new JPanel(), BorderLayout.NORTH);
        contentPane.add(new JPanel(), BorderLayout.SOUTH);
        contentPane.add(new JPanel(), BorderLayout.EAST);
        contentPane.add(new JPanel(), BorderLayout.WEST);
        setContentPane(contentPane);

        pack();
        // Overrides the packed size so the window is half the parent's width and height; it comes
        // before setLocation, which centers using this size.
        setSize(parentWindow.getWidth()/2, parentWindow.getHeight()/2);
        setResizable(true);
        // For a 1000 by 800 parent at (0, 0), the 500 by 400 console is placed at (250, 200).
        setLocation(new Point(parentWindow.getX() + ((parentWindow.getWidth()-this.getWidth())/2), parentWindow.getY() + ((parentWindow.getHeight()-this.getHeight())/2)));
        setTitle("JIMSwing Command Console");
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == inputButton) {
            String command = inputLine.getText();
            // The echo and newline complete the prompt line before the command's output is added.
            outputArea.append(command + "\n");
            // Clears the input before the command runs, so the field is empty for the next
            // command.
            inputLine.setText(null);
            commandResultBuffer = commandProcessor.processCommand(command);
            // The whole buffer's text is appended in one step, not line by line.
            outputArea.append(commandResultBuffer.toString());
            // Leaves a fresh prompt at the end, ready for the next echo.
            outputArea.append("> ");

            validate();
            // Done to update registers and such.
            parentWindow.displayUpdate();
        }
    }
}

package QuariLia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and MIPS assembly sources (.s, .asm) in the File->Open chooser.
 */
class SourceFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        // Lower-casing lets .S and .ASM match too. Directories must pass so the chooser can
        // navigate.
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".s") || name.endsWith(".asm");
    }

    public String getDescription()
    {
        return "MIPS assembly sources (*.s, *.asm)";
    }
}

package net.telvirio;

/**
 * Holds permission bit masks plus level tables for print, edit and copy. The default 0xfffff0c0
 * sets bits 6, 7 and 12 to 31, which includes PDF_PERM_OWNER. getPermInt never clears those bits.
 */
public class PDFSecurityPermission {
    
    /** Operation mask. */
    public static final int PDF_PERM_OPEN = 1;
    /** Operation mask. */
    public static final int PDF_PERM_SECURE = 1 << 1;
    /** Operation mask. */
    public static final int PDF_PERM_PRINT = 1 << 2;
    /** Operation mask. */
    public static final int PDF_PERM_EDIT = 1 << 3;
    /** Operation mask. */
    public static final int PDF_PERM_COPY = 1 << 4;
    /** Operation mask. */
    public static final int PDF_PERM_EDIT_NOTES = 1 << 5;
    /** Operation mask. */
    public static final int PDF_PERM_SAVEAS = 1 << 6;
    /** Operation mask. */
    public static final int PDF_PERM_EXT = 1 << 7;
    /** Operation mask. */
    public static final int PDF_PERM_FILL_AND_SIGN = 1 << 8;
    /** Operation mask. */
    public static final int PDF_PERM_ACCESSIBLE = 1 << 9;
    /** Operation mask. */
    public static final int PDF_PERM_DOC_ASSEMBLY = 1 << 10;
    /** Operation mask. */
    public static final int PDF_PERM_HIGH_PRINT = 1 << 11;
    /** Operation mask. */
    public static final int PDF_PERM_OWNER = 1 << 15;
    /** Operation mask. */
    public static final int PDF_PERM_ALL = 0xffffffff;
    
    /** Default permission. */
    public static final int DEFAULT_PDF_PERM = 0xfffff0c0;
    
    /** print permission: PRINT. */
    public static final int PRINT_PERM_1 = PDF_PERM_PRINT;
    /** print permission: PRINT, HIGH PRINT. */
    public static final int PRINT_PERM_2 = PDF_PERM_PRINT | PDF_PERM_HIGH_PRINT;
    /** print permission array. */
    public static final int[] PRINT_PERM = new int[] { 0, PRINT_PERM_1, PRINT_PERM_2 };
    
    /** edit permission: ASSEMBLE. */
    public static final int EDIT_PERM_1 = PDF_PERM_DOC_ASSEMBLY;
    /** edit permission: FILL & SIGN. */
    public static final int EDIT_PERM_2 = PDF_PERM_FILL_AND_SIGN;
    /** edit permission: ANNOT, FILL & SIGN. */
    public static final int EDIT_PERM_3 = PDF_PERM_FILL_AND_SIGN | PDF_PERM_EDIT_NOTES;
    /** edit permission: ANNOT, FILL & SIGN, EDIT. */
    public static final int EDIT_PERM_4 = PDF_PERM_FILL_AND_SIGN | PDF_PERM_EDIT_NOTES | PDF_PERM_EDIT;
    /** edit permission array. */
    public static final int[] EDIT_PERM = new int[] { 0, EDIT_PERM_1, EDIT_PERM_2, EDIT_PERM_3, EDIT_PERM_4 };
    
    /** copy permission: ACCESSIBLE. */
    public static final int COPY_PERM_1 = PDF_PERM_ACCESSIBLE;
    /** copy permission: ACCESSIBLE, COPY. */
    public static final int COPY_PERM_2 = PDF_PERM_ACCESSIBLE | PDF_PERM_COPY;
    /** copy permission array. */
    public static final int[] COPY_PERM = new int[] { 0, COPY_PERM_1, COPY_PERM_2 };
    
    /**
     * Returns the PDF permission value of the parameter-specified permission. 
     * @param printPerm Print permission
     * @param editPerm Edit permission
     * @param copyPerm Copy permission
     * @return PDF permission value
     */
    public static int getPermInt(int printPerm, int editPerm, int copyPerm) {
        // Each level indexes its table: print 0 to 2, edit 0 to 4, copy 0 to 2. Level 0 adds no
        // bits. Out-of-range levels throw here instead of failing on the array access.
        if (printPerm < 0 || 2 < printPerm
            || editPerm < 0 || 4 < editPerm
            || copyPerm < 0 || 2 < copyPerm) {
            throw new IllegalArgumentException("bad parameter for getPermInt().");
        }
        // Example: getPermInt(1, 0, 2) = 0xfffff0c0 | 0x4 | 0x210 = 0xfffff2d4.
        return DEFAULT_PDF_PERM | PRINT_PERM[printPerm] | EDIT_PERM[editPerm] | COPY_PERM[copyPerm];
    }
    
    /**
     * Returns if the parameter-specified permission includes Print permission. 
     * @param perm The permission
     * @return If the permission includes "Print" or "High Print"
     */
    public static boolean havePrintPerm(int perm) {
        // Either bit counts, so a value with only PDF_PERM_HIGH_PRINT (0x800) set still returns
        // true.
        return (perm & (PDF_PERM_PRINT | PDF_PERM_HIGH_PRINT)) != 0;
    }
}

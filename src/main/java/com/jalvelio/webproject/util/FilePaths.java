package com.jalvelio.webproject.util;

import java.io.File;

public final class FilePaths {

    public static File fileA;
    public static File fileB;
    public static File fileC;
    public static File fileD;
    public static File fileE;
    public static File fileF;
    public static File fileG;
    public static File fileH;

}

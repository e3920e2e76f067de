package com.zaldavio.util;

/**
 * The frame type that CloseOnExitListener is declared for; only declared, it generates nothing.
 */
class CodewordGenerator extends javax.swing.JFrame {
}

/*
 * Reads the command line with Apache Commons CLI, takes the line length from -l or -length and the
 * input file from the first argument that is not an option, then passes both to RlgcExtractor. The
 * length stays at its default when neither option is given. Running with no arguments, or with -h,
 * prints the banner and usage and exits with status 0. A parse error prints the banner, the error
 * and the usage and exits with -1.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Command-line script for extracting RLGC parameters from 2N port S-parameters.
 */
public class Script_S2RLGC {
  private static Complex z0 = new Complex(1.0);

  /**
   * These three strings are used only in the text printed by printBanner and printUsage.
   */
  private static String programName = "s2rlgc";
  private static String version = "1.0";
  private static String description = "RLGC parameter extraction from 2N port S-parameters.";
  private static String lastModified = "December 18, 2007";

  // Command line interface
  private static Options cliOptions = null;

  /**
   * Entry point.
   * @param arguments see printUsage()
   */
  public static void main(String[] arguments) {
    String inputFile = "";
    double length = 0.0254;

    // Available options: help (print banner and usage), length
    cliOptions = new Options();
    // The help option takes no argument; only its presence is tested.
    cliOptions.addOption(new Option("h", "help"));
    cliOptions.addOption(OptionBuilder.withArgName("length").hasArg().withDescription("line length").create("l"));
    cliOptions.addOption(OptionBuilder.withArgName("length").hasArg().withDescription("line length").create("length"));

    // This check comes before parsing, so a bare invocation shows usage instead of a "missing
    // input file" error.
    if (arguments == null || arguments.length == 0) {
      printBanner();
      printUsage();
      System.exit(0);
    }

    // Create a parser
    CommandLineParser commandLineParser = new GnuParser();

    try {
      // parse the command line arguments
      CommandLine commandLine = commandLineParser.parse(cliOptions, arguments);

      // Help?
      if (commandLine.hasOption("h")) {
        printBanner();
        printUsage();
        System.exit(0);
      }

      // Line length
      if (commandLine.hasOption("l")) length = Double.valueOf(commandLine.getOptionValue("l")).doubleValue();
      // This is checked after -l, so when both options are given the -length value wins.
      if (commandLine.hasOption("length")) length = Double.valueOf(commandLine.getOptionValue("length")).doubleValue();

      // Source file
      String[] remainingArgs = commandLine.getArgs();

      // A missing input file is reported and nothing is extracted.
      if (remainingArgs.length <= 0) {
        System.err.println("Needs at least the input file name!");
        System.exit(-1);
      } else if (remainingArgs.length > 0) {
        // Only the first remaining argument is read; any later ones are ignored.
        inputFile = remainingArgs[0];
      }

      new RlgcExtractor(length, inputFile);
    } catch (ParseException parseEx) {
      printBanner();
      System.err.println("ERROR: " + parseEx.getClass() + ": " + parseEx.getMessage() + '\n');
      printUsage();
      System.exit(-1);
    } catch (Exception ex) {
      System.out.println("Message generated while parsing command-line: " + ex.toString());
      return;
    }
  }

  /**
   * Print version information
   */
  private static void printBanner() {
    System.out.println("\n*=======");
    System.out.println("*======= " + programName + " (v." + version + ")");
    System.out.println("*=======");
    System.out.println("*======= " + description);
    System.out.println("*=======");
    System.out.println("*======= Developer: Jordan Ellis");
    System.out.println("*======= Last Modification Date: " + lastModified);
    System.out.println("*=======\n");
  }

  /**
   * Print usage instructions<br>
   */
  private static void printUsage() {
    HelpFormatter commandFormatter = new HelpFormatter();
    // The help text is 60 columns wide. The syntax line is supplied by hand, there is no footer,
    // and autoUsage is false so no generated usage line is added.
    commandFormatter.printHelp(60, programName + " [options] inFile [outFile]", "\noptions:", cliOptions, "", false);
    System.out.println("");
  }
}

/*
 * Command-line driver that runs crypto test cases chosen by the number in its first argument and
 * tallies how many pass and fail. main copies up to four arguments into static fields. With
 * exactly one argument it fills all five fields with defaults instead. A switch on the test number
 * then runs one test or a group, passing those fields on as clear text or file paths. Each result
 * bumps one of two static counters. The totals are printed, and the failure count becomes the
 * process exit status.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.indications.LogIPFControl;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * DESCP: This class is used to isolate the JCAMTest application from rest of CAM. This class should instantiate test cases as per the testcase number incident passed to it.
 *
 * This class should take the following parameters as input
 * <p>
 * --testCaseNo &nbsp;
 * &#124;  T:-t <En> 1 --> Run all tests with keystore initialization <br>
 * &#124;  T:-t <En> 2 --> Run test excluding keystore initialization <br>
 * &#124;  T:-t <En> 3 <FR> --> To test CipherStreamUnitTest <br>
 * &#124;  T:-t <En> 4 --> To test ConfigureingSessionTest <br>
 * &#124;  T:-t <En> 5 --> To test CSKRequestHandlerTest <br>
 * &#124;  T:-t <En> 6 --> To test EncryptingSessionUnitTest <br>
 * &#124;  T:-t <En> 7 --> To test HttpClientFactoryTest <br>
 * &#124;  T:-t <En> 8 --> To test KeyStoreManagerMultiThreadedTest <br>
 * &#124;  T:-t <En> 9 <FR> --> To test SigningSessionUnitTest <br>
 * &#124;  T:-t <En> 10 <FR> --> To test TrustedProcessUnitTest <br>
 * &#124;  T:-t <En> 11 <FR> --> To test TrustedRequestCrossTest <br>
 * &#124;  T:-t <En> 12 <FR> --> To test TrustedRequestMultipleFormatTest <br>
 * &#124;  T:-t <En> 13 --> To test JNISystemPropertiesTest <br>
 * &#124;  T:-t <En> 14 --> To test KeyRolloverUnitTest <br>
 * &#124;  T:-t <En> 15 --> To test CAMFactoryInitTest <br>
 * &#124;  T:-t <En> 16 --> To test TmpCipherStreamSessionUnitTest <br>
 * &#124;  T:-t <En> 17 --> To test DeploymentCipherStreamSessionUnitTest <br>
 * &#124;  T:-t <En> 18 <FR> --> To test SystemProtectionSessionUnitTest <br>
 * &#124;  T:-t <En> 19 <FR> --> To test SocketUnitTest (server socket) <br>
 * &#124;  T:-t <En> 20 --> To test SocketUnitTest (client socket) <br>
 * &#124;  T:-t <En> 50 --> Run the tests of 2 for Entrust, without the trusted request, key rollover, CA request and HMAC tests <br>
 */

public class JCAMCryptoTest {

    /**
     * Test number taken from args[0]. new Integer throws NumberFormatException for a non-numeric
     * first argument, and that exception leaves main before the banner prints.
     */
    private static Integer testCase;
    /**
     * First value after the test number. Cases 3, 9 and 18 and the shared block use it as clear
     * text, case 11 as the trusted file, and case 12 and the four-argument case 10 as a SOAP file.
     * The one-argument form sets it to "clearText".
     */
    private static String file1Path;
    /**
     * Second value after the test number. In the one-argument form it is "bibus.xml", which the
     * shared block and case 10 pass as the SOAP file.
     */
    private static String file2Path;
    /**
     * Third value after the test number. It defaults to "bibus_alt.xml", the second SOAP file for
     * the multiple-format test in the shared block.
     */
    private static String file3Path;
    /**
     * Trusted file for the trusted-process and cross tests in the shared block and in case 10's
     * default branch. Only the one-argument branch assigns it, as "trusted_file.xml".
     */
    private static String file4Path;
    /**
     * Timing string handed to testTrustedProcess as its third argument. Only the one-argument
     * branch assigns it, as "false".
     */
    private static String file5Path;

    /**
     *DESCP : This method initializes the variables with the values passed as arguments and runs the selected test cases.
     *@param args The Initial variables to be initialized
     */
    public static void main(final String[] args) {
        // Start IPF logging.
        LogIPFControl.start();
        // The branches go from most to fewest arguments, and each fills only the leading fields.
        // With four arguments, case 10 takes its SOAP file, trusted file and timing string
        // straight from file1Path, file2Path and file3Path.
        if (args.length == 4) {
            testCase = new Integer(args[0]);
            file1Path = new String(args[1]);
            file2Path = new String(args[2]);
            file3Path = new String(args[3]);
        } else if (args.length == 3) {
            // The three-argument form suits case 12, which needs two SOAP files. Case 19 also
            // needs three arguments but reads host and port from args itself rather than from
            // these fields.
            testCase = new Integer(args[0]);
            file1Path = new String(args[1]);
            file2Path = new String(args[2]);
        } else if (args.length == 2) {
            // The two-argument form carries one value: clear text for cases 3, 9 and 18, or the
            // trusted file for case 11.
            testCase = new Integer(args[0]);
            file1Path = new String(args[1]);
        } else if (args.length == 1) {
            testCase = new Integer(args[0]);
            // Only this branch gives all five fields a value. That lets cases 1, 2 and 50 run with
            // just the test number.
            file1Path = new String("clearText");
            file2Path = new String("bibus.xml");
            file3Path = new String("bibus_alt.xml");
            file4Path = new String("trusted_file.xml");
            file5Path = new String("false");
        } else {
            // Zero arguments, or more than four, print this usage text and return. No banner, test
            // or summary follows, and System.exit below is not reached.
            System.out.println("JCAMCryptoTest: invalid number of arguments\n" + "usage:\n" + "    JCAMCryptoTest <testCase#> or\n" + "    JCAMCryptoTest <testCase#> <clearText> or\n" + "    JCAMCryptoTest <testCase#> <trustedFilePath> or\n"
                    + "    JCAMCryptoTest <testCase#> <soapFile1Path> <soapFile2Path> or\n" + "    JCAMCryptoTest <testCase#> <soapFilePath> <trustedFilePath> <timingString>\n" + "Arguments for:\n" + "    All tests:                                 1 \n"
                    + "    All tests exc. keystore creation:          2 \n" + "    CipherStreamUnitTest:                      3 <clearText>\n" + "    ConfiguringSessionTest:                    4\n"
                    + "    CSKRequestHandlerTest:                     5\n" + "    EncryptingSessionUnitTest:                 6\n" + "    HttpClientFactoryTest:                     7\n"
                    + "    KeyStoreManagerMultiThreadedTest:          8\n" + "    SigningSessionUnitTest:                    9 <clearText>\n" + "    TrustedProcessUnitTest:                    10 <soapFilePath> <trustedFilePath> <timingString>\n"
                    + "    TrustedRequestCrossTest:                   11 <trustedFilePath> \n" + "    TrustedRequestMultipleFormatTest:          12 <soapFile1Path> <soapFile2Path>\n"
                    + "    JNISystemPropertiesTest                    13 \n" + "    KeyRolloverUnitTest                        14 \n" + "    CAMFactoryInitTest:                        15 \n"
                    + "    TmpCipherStreamSessionUnitTest:            16 \n" + "    DeploymentCipherStreamSessionUnitTest:     17 \n" + "    SystemProtectionSessionUnitTest:           18 <clearText>\n" + "    CreateServerSocketUnitTest:                19 <host> <port>\n"
                    + "    CreateSocketUnitTest:                      20 <host> <port>\n" + "    ConfigurationUnitTest:                     21\n" + "    CARequestHandleTest:                       22\n"
                    + "    CppInteropTest (Generate):                 23\n" + "    CppInteropTest (Check):                    24\n" + "    CMDRTEncryptingSessionTest:                25\n"
                    + "    GenericHMACSessionUnitTest                 26\n" + "\n" + "    All test for Entrust:                      50 \n");
            return;
        }

        // The banner prints only once the argument count has been accepted and testCase parsed.
        System.out.println("\n**************************");
        System.out.println("**");
        System.out.println("** JCAM Test Beginning  **");
        System.out.println("**");
        System.out.println("**************************\n");

        // Initialize random seed
        try {
            // A SHA1PRNG instance seeds itself on its first nextBytes call, so drawing 7 bytes
            // makes that seeding happen before any test starts. If the algorithm is missing, the
            // catch below lets the run go on.
            final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            final byte[] rb = new byte[7];
            sr.nextBytes(rb);
        } catch (final NoSuchAlgorithmException nsae) {
            // Yes, it is possible that this exception is thrown, expecially if Entrust is the provider. However
            // this test is not so important to make sure everything is working properly.
        }

        // The unboxed test number picks the branch. A number with no case, such as 0 or 40,
        // reaches default: nothing runs, and the summary reports 0 tests and passes 0 to
        // System.exit.
        switch (testCase.intValue()) {

        case 1: { // run them all, including the expensive ones (keystore creation)
            // Case 1 first runs factory initialisation and the configuring-session test. It has no
            // break, so these two results add to those of the shared block below.
            CAMFactoryInitTest camFactoryInitTest = new CAMFactoryInitTest();
            // Every int-returning test in this switch is judged against -1 alone, so any other
            // value, even another negative, counts as a pass. Case 27 is the one that uses < 0
            // instead.
            if (camFactoryInitTest.testCAMFactoryInit() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            // Outside case 1, the configuring-session test runs only as case 4.
            ConfiguringSessionTest configuringSessionTest = new ConfiguringSessionTest();
            if (configuringSessionTest.testConfiguringSession() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            // falls through to run the remaining tests
        }

        case 2:
        // Cases 1, 2 and 50 share this block. It always runs 14 tests, plus 7 more unless the
        // number is 50. Case 50 therefore counts 14 tests, case 2 counts 21, and case 1 counts 23
        // with its two extra tests.
        case 50: { // run all test, excluding the expensive ones (keystore creation)
            // These locals are only declared here. Each one is assigned just before the call that
            // uses it.
            CipherStreamUnitTest cipherStreamUnitTest;
            TrustedRequestCrossTest trustedRequestCrossTest;
            TrustedRequestMultipleFormatTest trustedRequestMultipleFormatTest;
            TrustedProcessUnitTest trustedProcessUnitTest;
            SigningSessionUnitTest signingSessionUnitTest;
            JNISystemPropertiesTest jniSystemPropertiesUnitTest;
            SystemProtectionSessionUnitTest systemProtectionSessionUnitTest;

            cipherStreamUnitTest = new CipherStreamUnitTest();
            // file1Path is used here as clear text, so in the one-argument form the cipher stream
            // test gets the string "clearText".
            if (cipherStreamUnitTest.testCipherStream(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            CSKRequestHandlerTest cskRequestHandlerTest = new CSKRequestHandlerTest();
            // The CSK request handler test takes no input from the command line.
            if (cskRequestHandlerTest.testCSKRequestHandler() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            EncryptingSessionUnitTest encryptingSessionUnitTest = new EncryptingSessionUnitTest();
            if (encryptingSessionUnitTest.testEncryptingSession() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            HttpClientFactoryTest httpClientFactoryUnitTest = new HttpClientFactoryTest();
            if (httpClientFactoryUnitTest.testHttpClientFactory() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            // The JNI system properties test also needs no arguments. Its pass or fail is counted
            // like the others.
            jniSystemPropertiesUnitTest = new JNISystemPropertiesTest();
            if (jniSystemPropertiesUnitTest.testJNISystemPropertiesTest() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            signingSessionUnitTest = new SigningSessionUnitTest();
            // The signing test gets the same file1Path value as the cipher stream test above.
            if (signingSessionUnitTest.testSigningSession(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            KeyStoreManagerMultiThreadedTest keyStoreManagerMultiThreadedUnitTest = new KeyStoreManagerMultiThreadedTest();
            // The multithreaded key store manager test runs here too, even though this block skips
            // the keystore creation of case 1.
            if (keyStoreManagerMultiThreadedUnitTest.testKeyStoreManagerMultiThreads() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            TmpCipherStreamSessionUnitTest tmpCipherStreamSessionUnitTest = new TmpCipherStreamSessionUnitTest();
            // This test and several below return a boolean, so failure is !result rather than a
            // comparison with -1. The literal false is the argument case 16 also passes.
            if (!tmpCipherStreamSessionUnitTest.testTmpCipherStreamSession(false)) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            DeploymentCipherStreamSessionUnitTest deploymentCipherStreamSessionUnitTest = new DeploymentCipherStreamSessionUnitTest();
            // The deployment cipher stream test is boolean-returning and takes no arguments.
            if (!deploymentCipherStreamSessionUnitTest.testDeploymentCipherStreamSession()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            systemProtectionSessionUnitTest = new SystemProtectionSessionUnitTest();
            // The system protection test gets file1Path as clear text, just as case 18 does.
            if (systemProtectionSessionUnitTest.testSystemProtectionSessionUnit(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            // ConfigTest.doTest is a static call. Its result is negated into configFailed before
            // it is counted.
            boolean configFailed = !ConfigTest.doTest();

            if (configFailed) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            // One CppInteropTest instance serves the generate step and then the check step, in
            // that order. Each step counts as its own test.
            final CppInteropTest cppInteropTest = new CppInteropTest();

            if (!cppInteropTest.doInteropGenerate()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            if (!cppInteropTest.doInteropCheck()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            // The local variable has the same name as its class. In Java a variable takes
            // precedence over a type of the same simple name, so the call below goes through this
            // instance.
            final CMDRTEncryptingSessionTest CMDRTEncryptingSessionTest = new CMDRTEncryptingSessionTest();

            if (!CMDRTEncryptingSessionTest.testPassportEncryption()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            // Tests excluded for Entrust
            if (testCase.intValue() != 50) {
                // Reached only for cases 1 and 2. The trusted-process test gets file2Path as the
                // SOAP file, file4Path as the trusted file and file5Path as the timing string;
                // with one argument these are "bibus.xml", "trusted_file.xml" and "false".
                trustedProcessUnitTest = new TrustedProcessUnitTest();
                if (trustedProcessUnitTest.testTrustedProcess(file2Path, file4Path, file5Path) == -1) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

                // The same TrustedProcessUnitTest instance then runs its multithreaded variant on
                // the same SOAP file. The two calls count as two tests.
                if (trustedProcessUnitTest.testMultiThreadedTrustedProcess(file2Path) == -1) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

                trustedRequestCrossTest = new TrustedRequestCrossTest();
                // Here the trusted file comes from file4Path. Case 11 passes file1Path instead,
                // since there the trusted file is the only extra argument.
                if (trustedRequestCrossTest.testCrossingTrustedRequest(file4Path) == -1) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

                trustedRequestMultipleFormatTest = new TrustedRequestMultipleFormatTest();
                // The two SOAP files here are file2Path and file3Path, which are "bibus.xml" and
                // "bibus_alt.xml" by default. Case 12 reads them from file1Path and file2Path.
                if (trustedRequestMultipleFormatTest.testTrustedRequestMultipleFormats(file2Path, file3Path) == -1) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

                KeyRolloverUnitTest keyRolloverUnitTest = new KeyRolloverUnitTest();
                // Key rollover is one of the tests that case 50 skips. It needs no arguments.
                if (keyRolloverUnitTest.testKeyRollover() == -1) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

                final CARequestHandlerTest caRequestHandlerTest = new CARequestHandlerTest();

                // The CA request handler test returns a boolean and is counted only for cases 1
                // and 2.
                if (!caRequestHandlerTest.testCARequestHandler()) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

                final GenericHMACSessionUnitTest genericHMACSessionUnitTest = new GenericHMACSessionUnitTest();
                // The generic HMAC test is the last test of the shared block. On its own it is
                // case 26.
                if (!genericHMACSessionUnitTest.testGenericHMACSession()) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }

            }

            // A single break ends cases 1, 2 and 50, so none of them runs into case 3.
            break;
        }

        case 3: { // test CipherSteram
            CipherStreamUnitTest cipherStreamUnitTest = new CipherStreamUnitTest();
            // Run alone, the cipher stream test needs a clear-text second argument. Without one,
            // it gets "clearText".
            if (cipherStreamUnitTest.testCipherStream(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 4: { // test ConfigureingSession
            ConfiguringSessionTest configuringSessionTest = new ConfiguringSessionTest();
            // Standalone form of the configuring-session test that case 1 runs first.
            if (configuringSessionTest.testConfiguringSession() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 5: { // test CSKRequestHandler
            CSKRequestHandlerTest cskRequestHandlerTest = new CSKRequestHandlerTest();
            // Same CSK request handler call as in the shared block, counted on its own.
            if (cskRequestHandlerTest.testCSKRequestHandler() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 6: { // test EncryptingSession
            EncryptingSessionUnitTest encryptingSessionUnitTest = new EncryptingSessionUnitTest();
            // Same encrypting-session call as in the shared block, with no arguments.
            if (encryptingSessionUnitTest.testEncryptingSession() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 7: { // test HttpClientFactory
            HttpClientFactoryTest httpClientFactoryUnitTest = new HttpClientFactoryTest();
            // Same HTTP client factory call as in the shared block.
            if (httpClientFactoryUnitTest.testHttpClientFactory() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 8: { // test KeyStoreManagerMultiThreaded
            KeyStoreManagerMultiThreadedTest keyStoreManagerMultiThreadedUnitTest = new KeyStoreManagerMultiThreadedTest();
            // Same multithreaded key store manager call as in the shared block.
            if (keyStoreManagerMultiThreadedUnitTest.testKeyStoreManagerMultiThreads() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 9: { // test SigningSession
            SigningSessionUnitTest signingSessionUnitTest = new SigningSessionUnitTest();
            // The signing test takes file1Path as clear text, so a run like "9 hello" signs
            // "hello".
            if (signingSessionUnitTest.testSigningSession(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 10: { // test TrustedProcess
            TrustedProcessUnitTest trustedProcessUnitTest = new TrustedProcessUnitTest();

            // With one argument this gets "bibus.xml", "trusted_file.xml" and "false". With four
            // arguments it gets the SOAP file, trusted file and timing string from the command line.
            final boolean fromArgs = (args.length == 4);
            // The SOAP path is worked out once because both trusted-process calls below need it.
            // fromArgs is true only for the four-argument form.
            final String soapPath = fromArgs ? file1Path : file2Path;
            if (trustedProcessUnitTest.testTrustedProcess(soapPath, fromArgs ? file2Path : file4Path, fromArgs ? file3Path : file5Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            // The multithreaded variant takes only the SOAP path, not the trusted file or timing
            // string.
            if (trustedProcessUnitTest.testMultiThreadedTrustedProcess(soapPath) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 11: { // test TrustedRequestCross
            TrustedRequestCrossTest trustedRequestCrossTest = new TrustedRequestCrossTest();
            // With two arguments, file1Path holds the trusted file. With one argument it holds
            // "clearText".
            if (trustedRequestCrossTest.testCrossingTrustedRequest(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 12: { // test TrustedRequestMultipleFormat
            TrustedRequestMultipleFormatTest trustedRequestMultipleFormatTest = new TrustedRequestMultipleFormatTest();
            // Both SOAP files come from the three-argument form, as args[1] and args[2].
            if (trustedRequestMultipleFormatTest.testTrustedRequestMultipleFormats(file1Path, file2Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 13: { // test JNISystemProperies
            JNISystemPropertiesTest jniSystemPropertiesUnitTest = new JNISystemPropertiesTest();
            // Same JNI system properties call as in the shared block.
            if (jniSystemPropertiesUnitTest.testJNISystemPropertiesTest() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 14: { // test KeyRollover
            KeyRolloverUnitTest keyRolloverUnitTest = new KeyRolloverUnitTest();
            // Standalone key rollover test, which case 50 leaves out of its group.
            if (keyRolloverUnitTest.testKeyRollover() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 15: { // test CamFactory creation and Init
            CAMFactoryInitTest camFactoryInitTest = new CAMFactoryInitTest();
            // Standalone form of the factory initialisation that case 1 runs first.
            if (camFactoryInitTest.testCAMFactoryInit() == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 16: { // test TmpCipherStreamSessionUnitTest
            TmpCipherStreamSessionUnitTest tmpCipherStreamSessionUnitTest = new TmpCipherStreamSessionUnitTest();
            // Same temporary cipher stream call as in the shared block, also with false.
            if (!tmpCipherStreamSessionUnitTest.testTmpCipherStreamSession(false)) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 17: { // test DeploymentCipherStreamSessionUnitTest
            DeploymentCipherStreamSessionUnitTest deploymentCipherStreamSessionUnitTest = new DeploymentCipherStreamSessionUnitTest();
            // Same deployment cipher stream call as in the shared block.
            if (!deploymentCipherStreamSessionUnitTest.testDeploymentCipherStreamSession()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 18: { // test SystemProtectionUnit
            SystemProtectionSessionUnitTest systemProtectionSessionUnitTest = new SystemProtectionSessionUnitTest();

            // The system protection test uses file1Path as clear text, like cases 3 and 9.
            if (systemProtectionSessionUnitTest.testSystemProtectionSessionUnit(file1Path) == -1) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 19: {
            // Case 19 checks the argument count itself and needs exactly three arguments. With any
            // other count it prints a short usage line and counts neither a pass nor a fail, so
            // the summary shows 0.
            if (args.length != 3) {
                System.out.println("invalid number of arguments\n" + "usage:\n" + "    java ... 19 <host> <port>\n");
            } else {
                final String host = new String(args[1]);
                // new Integer throws NumberFormatException if the port argument is not numeric.
                // The boxed value is passed on as the port.
                final Integer port = new Integer(args[2]);
                final SocketUnitTest test = new SocketUnitTest();

                if (!test.testServerSocket(host, port)) {
                    numFailedTestCases++;
                } else {
                    numPassedTestCases++;
                }
            }
            break;
        }

        case 20: {
            final SocketUnitTest test = new SocketUnitTest();
            final boolean server = false;

            // Case 20 ignores every argument after the test number. It always calls testSocket
            // with the host "localhost" and port 1014.
            if (!test.testSocket("localhost", 1014)) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }
            break;
        }

        case 21: {
            // Standalone form of the ConfigTest check from the shared block.
            if (!ConfigTest.doTest()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }

        case 22: {
            final CARequestHandlerTest caRequestHandlerTest = new CARequestHandlerTest();

            // Standalone CA request handler test. Case 50 does not run it.
            if (!caRequestHandlerTest.testCARequestHandler()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }

        case 23: {
            final CppInteropTest cppInteropTest = new CppInteropTest();

            // Cases 23 and 24 each build their own CppInteropTest. Run separately, generate and
            // check happen in two different processes.
            if (!cppInteropTest.doInteropGenerate()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }

        case 24: {
            final CppInteropTest cppInteropTest = new CppInteropTest();

            // The check step alone, on a new instance, without a generate step in the same run.
            if (!cppInteropTest.doInteropCheck()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }

        case 25: {
            final CMDRTEncryptingSessionTest CMDRTEncryptingSessionTest = new CMDRTEncryptingSessionTest();

            // As in the shared block, the local variable takes the class's name, and the call goes
            // through the instance.
            if (!CMDRTEncryptingSessionTest.testPassportEncryption()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }
        case 26: {
            final GenericHMACSessionUnitTest genericHMACSessionUnitTest = new GenericHMACSessionUnitTest();
            // Standalone generic HMAC test, boolean-returning.
            if (!genericHMACSessionUnitTest.testGenericHMACSession()) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }
        case 27: {
            GenericTrustedSessionUnitTest genericTrustedSessionUnitTest = new GenericTrustedSessionUnitTest();
            // The result counts as a failure for any negative value, not just -1. Case 27 appears
            // in no group.
            if (genericTrustedSessionUnitTest.testGenericTrustedSession() < 0) {
                numFailedTestCases++;
            } else {
                numPassedTestCases++;
            }

            break;
        }

        default:
            // Any number without a case lands here and runs nothing.
            break;

        } //end of switch

        System.out.println("\n");
        System.out.println("********************************************");
        System.out.println("**");
        // The total is the sum of the two counters. For example, case 50 with two failures prints
        // 14 total, 12 passed and 2 failed.
        System.out.println("** Total number of test cases: " + (numPassedTestCases + numFailedTestCases));
        System.out.println("**");
        System.out.println("** Number of test cases that passed: " + numPassedTestCases);
        System.out.println("**");
        System.out.println("** Number of test cases that failed: " + numFailedTestCases);
        System.out.println("**");
        System.out.println("********************************************\n");

        // Stop IPF logging.
        LogIPFControl.stop();

        // The exit status equals the failure count. Two failures exit with 2, and a run with no
        // failures exits with 0.
        System.exit(numFailedTestCases); // Notify the caller, 0 failed indicates success.

    }

    /** DESCP: Number of test cases that failed */
    private static int numFailedTestCases = 0;
    /** DESCP: Number of test cases that passed */
    private static int numPassedTestCases = 0;
}

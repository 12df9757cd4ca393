/*
 * Holds the numeric codes this package exchanges with a remote file-system peer: file attribute
 * bits, access masks, share modes, create dispositions and options, POSIX permission and open
 * flags, volume capability bits, and information class numbers. Every member is a public static
 * final int with no behavior or state. Callers combine the bit-flag groups with | and test them
 * with &, and compare the enumerated groups with ==. Many values repeat across groups (1 means
 * read-only, share-read and directory-file), so the field a value was read from decides its
 * meaning.
 */
package com.telviza.rdp.filesystem;

/**
 * Every member is a compile-time constant, so Java inlines it into the classes that read it;
 * changing a value means recompiling those classes too.
 */
public class FileConstant {

	public final static int FILE_ATTRIBUTE_NORMAL = 0x00000080;

	/**
	 * These four access bits fill the top nibble; 0x80000000 doesn't fit a positive int, so
	 * GENERIC_READ is negative in Java and must be tested with & or ==, never with < or >.
	 */
	public final static int GENERIC_READ = 0x80000000;
	public final static int GENERIC_WRITE = 0x40000000;
	public final static int GENERIC_EXECUTE = 0x20000000;
	public final static int GENERIC_ALL = 0x10000000;

	/**
	 * Share bits combine: read plus write is 0x1 | 0x2 = 3, and adding delete gives 7.
	 */
	public final static int FILE_SHARE_READ = 0x00000001;
	public final static int FILE_SHARE_WRITE = 0x00000002;
	public final static int FILE_SHARE_DELETE = 0x00000004;

	/**
	 * These are enumerated values, not bits: a disposition holds exactly one of 1 to 5, so compare
	 * it with == rather than &.
	 */
	public final static int CREATE_NEW = 2;
	public final static int CREATE_ALWAYS = 5;
	public final static int OPEN_EXISTING = 1;
	public final static int OPEN_ALWAYS = 3;
	public final static int TRUNCATE_EXISTING = 4;

	/**
	 * Directory is bit 0x10, so the attribute word for a read-only hidden directory is 0x10 | 0x1
	 * | 0x2 = 0x13.
	 */
	public final static int FILE_ATTRIBUTE_DIRECTORY = 0x00000010;

	public final static int FILE_ATTRIBUTE_READONLY = 0x00000001;
	public final static int FILE_ATTRIBUTE_HIDDEN = 0x00000002;
	public final static int FILE_ATTRIBUTE_SYSTEM = 0x00000004;
	public final static int FILE_ATTRIBUTE_ARCHIVE = 0x00000020;
	public final static int FILE_ATTRIBUTE_DEVICE = 0x00000040;
	public final static int FILE_ATTRIBUTE_TEMPORARY = 0x00000100;
	public final static int FILE_ATTRIBUTE_SPARSE_FILE = 0x00000200;
	public final static int FILE_ATTRIBUTE_REPARSE_POINT = 0x00000400;
	public final static int FILE_ATTRIBUTE_COMPRESSED = 0x00000800;
	public final static int FILE_ATTRIBUTE_OFFLINE = 0x00001000;
	public final static int FILE_ATTRIBUTE_NOT_CONTENT_INDEXED = 0x00002000;
	public final static int FILE_ATTRIBUTE_ENCRYPTED = 0x00004000;
	/**
	 * 0x60 is the archive bit (0x20) plus the device bit (0x40), so masking with it matches a word
	 * that has either one.
	 */
	public final static int FILE_ATTRIBUTE_UNKNOWNXXX0 = 0x00000060;
	/**
	 * Permission bits are written in decimal. 448 is octal 0700, owner read, write and execute
	 * together. Group read, write and execute are 32, 16 and 8 (octal 040, 020, 010), and other
	 * read, write and execute are 4, 2 and 1.
	 */
	public final static int S_IRGRP = 32;
	public final static int S_IROTH = 4;
	public final static int S_IRWXU = 448;
	public final static int S_IWGRP = 16;
	public final static int S_IWOTH = 2;
	public final static int S_IXGRP = 8;
	public final static int S_IXOTH = 1;
	/**
	 * Directory-listing classes; 1, 2, 3 and 12 equal the FIC_ numbers of the same names below.
	 */
	public final static int FileBothDirectoryInformation = 3;
	public final static int FileDirectoryInformation = 1;
	public final static int FileFullDirectoryInformation = 2;
	public final static int FileNamesInformation = 12;
	/**
	 * Capability bits reported for a volume; a volume that preserves case and stores Unicode
	 * reports 2 | 4 = 6.
	 */
	public final static int FS_CASE_IS_PRESERVED = 2;
	public final static int FS_CASE_SENSITIVE = 1;
	public final static int FS_FILE_COMPRESSION = 16;
	public final static int FS_PERSISTENT_ACLS = 8;
	public final static int FS_SUPPORTS_REMOTE_STORAGE = 0x00000100;
	public final static int FS_SUPPORTS_REPARSE_POINTS = 0x00000080;
	public final static int FS_SUPPORTS_SPARSE_FILES = 0x00000040;
	public final static int FS_UNICODE_STORED_ON_DISK = 4;
	public final static int FS_VOLUME_QUOTAS = 32;

	public final static int FS_VOL_IS_COMPRESSED = 0x00008000;

	// POSIX open flags (octal)
	public final static int O_ACCMODE = 0003;
	/**
	 * These are octal literals, so 02000 is 1024 decimal. O_RDONLY is 0 and can't be detected with
	 * &; mask with O_ACCMODE (3) and compare the result to 0, 1 or 2. Example: O_WRONLY | O_CREAT
	 * | O_TRUNC is 01 | 0100 | 01000 = octal 01101, which is 577 decimal.
	 */
	public final static int O_APPEND = 02000;
	public final static int O_ASYNC = 020000;
	public final static int O_CREAT = 00100;
	public final static int O_EXCL = 00200;
	public final static int O_FSYNC = 010000;
	/**
	 * O_NDELAY and O_NONBLOCK share 04000, and O_FSYNC and O_SYNC share 010000, so a set bit can't
	 * tell which of the two names was meant.
	 */
	public final static int O_NDELAY = 04000;
	public final static int O_NOCTTY = 00400;
	public final static int O_NONBLOCK = 04000;
	public final static int O_RDONLY = 00;
	public final static int O_RDWR = 02;
	public final static int O_SYNC = 010000;
	public final static int O_TRUNC = 01000;
	public final static int O_WRONLY = 01;

	// Create options
	public final static int FILE_DIRECTORY_FILE = 0x00000001;
	/**
	 * FILE_DIRECTORY_FILE (0x1) and FILE_NON_DIRECTORY_FILE (0x40) are separate bits, so an
	 * options word may carry neither, one or both.
	 */
	public final static int FILE_WRITE_THROUGH = 0x00000002;
	public final static int FILE_SEQUENTIAL_ONLY = 0x00000004;
	public final static int FILE_NO_INTERMEDIATE_BUFFERING = 0x00000008;
	public final static int FILE_SYNCHRONOUS_IO_ALERT = 0x00000010;
	public final static int FILE_SYNCHRONOUS_IO_NONALERT = 0x00000020;
	public final static int FILE_NON_DIRECTORY_FILE = 0x00000040;
	public final static int FILE_COMPLETE_IF_OPLOCKED = 0x00000100;
	public final static int FILE_NO_EA_KNOWLEDGE = 0x00000200;
	public final static int FILE_RANDOM_ACCESS = 0x00000800;
	public final static int FILE_DELETE_ON_CLOSE = 0x00001000;
	public final static int FILE_OPEN_BY_FILE_ID = 0x00002000;
	public final static int FILE_OPEN_FOR_BACKUP_INTENT = 0x00004000;
	public final static int FILE_NO_COMPRESSION = 0x00008000;
	public final static int FILE_RESERVE_OPFILTER = 0x00100000;
	public final static int FILE_OPEN_REPARSE_POINT = 0x00200000;
	public final static int FILE_OPEN_NO_RECALL = 0x00400000;
	public final static int FILE_OPEN_FOR_FREE_SPACE_QUERY = 0x00800000;

	// Create dispositions
	public final static int FILE_OPEN = 1;
	/**
	 * Dispositions run 0 to 5, with FILE_SUPERSEDE at 0. These numbers overlap the CREATE_ values
	 * above, so a stored disposition has to be read along with the set it came from.
	 */
	public final static int FILE_CREATE = 2;
	public final static int FILE_SUPERSEDE = 0;
	public final static int FILE_OPEN_IF = 3;
	public final static int FILE_OVERWRITE = 4;
	public final static int FILE_OVERWRITE_IF = 5;

	/**
	 * Information classes run 1 to 41 without gaps, and FIC_FileMaximumInformation is the highest,
	 * so 1 to 41 bounds the whole set.
	 */
	public final static int FIC_FileDirectoryInformation = 1;
	public final static int FIC_FileFullDirectoryInformation = 2;
	public final static int FIC_FileBothDirectoryInformation = 3;
	public final static int FIC_FileBasicInformation = 4;
	public final static int FIC_FileStandardInformation = 5;
	public final static int FIC_FileInternalInformation = 6;
	public final static int FIC_FileEaInformation = 7;
	public final static int FIC_FileAccessInformation = 8;
	public final static int FIC_FileNameInformation = 9;
	public final static int FIC_FileRenameInformation = 10;
	public final static int FIC_FileLinkInformation = 11;
	public final static int FIC_FileNamesInformation = 12;
	public final static int FIC_FileDispositionInformation = 13;
	public final static int FIC_FilePositionInformation = 14;
	public final static int FIC_FileFullEaInformation = 15;
	public final static int FIC_FileModeInformation = 16;
	public final static int FIC_FileAlignmentInformation = 17;
	public final static int FIC_FileAllInformation = 18;
	public final static int FIC_FileAllocationInformation = 19;
	public final static int FIC_FileEndOfFileInformation = 20;
	public final static int FIC_FileAlternateNameInformation = 21;
	public final static int FIC_FileStreamInformation = 22;
	public final static int FIC_FilePipeInformation = 23;
	public final static int FIC_FilePipeLocalInformation = 24;
	public final static int FIC_FilePipeRemoteInformation = 25;
	public final static int FIC_FileMailslotQueryInformation = 26;
	public final static int FIC_FileMailslotSetInformation = 27;
	public final static int FIC_FileCompressionInformation = 28;
	public final static int FIC_FileCopyOnWriteInformation = 29;
	public final static int FIC_FileCompletionInformation = 30;
	public final static int FIC_FileMoveClusterInformation = 31;
	public final static int FIC_FileOleClassIdInformation = 32;
	public final static int FIC_FileOleStateBitsInformation = 33;
	public final static int FIC_FileNetworkOpenInformation = 34;
	public final static int FIC_FileObjectIdInformation = 35;
	public final static int FIC_FileOleAllInformation = 36;
	public final static int FIC_FileOleDirectoryInformation = 37;
	public final static int FIC_FileContentIndexInformation = 38;
	public final static int FIC_FileInheritContentIndexInformation = 39;
	public final static int FIC_FileOleInformation = 40;
	public final static int FIC_FileMaximumInformation = 41;
	/**
	 * Volume information classes likewise run 1 to 10 without gaps, with
	 * FSIC_FileFsMaximumInformation the highest.
	 */
	public final static int FSIC_FileFsVolumeInformation = 1;
	public final static int FSIC_FileFsLabelInformation = 2;
	public final static int FSIC_FileFsSizeInformation = 3;
	public final static int FSIC_FileFsDeviceInformation = 4;
	public final static int FSIC_FileFsAttributeInformation = 5;
	public final static int FSIC_FileFsControlInformation = 6;
	public final static int FSIC_FileFsFullSizeInformation = 7;
	public final static int FSIC_FileFsObjectIdInformation = 8;
	public final static int FSIC_FileFsDriverPathInformation = 9;
	public final static int FSIC_FileFsMaximumInformation = 10;
}

/*
 * Builds a byte-keyed prefix tree from a list of strings and finds the longest token that starts
 * at a given offset in a byte buffer. Each token's index is its position in the constructor's
 * array. insert walks or creates one node per character and stores the index in the last node.
 * matchToken walks the same path over the buffer and remembers the deepest index it passes. Each
 * node keeps its keys sorted so that findChild can stop early. After construction the tree is only
 * read; nothing in the shown code removes or changes an entry.
 */
package unnamed;

import multime.MultiME;

/*===========================================================================
*    ByteTrie definition
*    A prefix tree over bytes; each node holds sorted child keys, the
*    matching child nodes and an optional token value.
*
* Encoding
* returned value:  -1 if no token was found. Otherwise the token index.
*
*===========================================================================
*/
public final class ByteTrie implements TokenTable
{
	static {
		MultiME.classLoaded("cc");
	}

	// Root of the Trie. The root itself holds no value.
	private Node root = null;

	// An internal class modelling a trie (multi-way) node
	private static class Node
	{
		static {
			MultiME.classLoaded("cb");
		}

		// Children keys kept sorted
		public byte[] keys;

		// Children pointers; maintained in the same order as the keys list
		public Node[] children;

		// Possibly a token value. -1 if no associated value.
		int value = -1;

		// Reusable temps
		private byte tempKey;
		/**
		 * Scratch slots that only sortChildren uses for swaps, so two sorts on the same node must
		 * not run at the same time.
		 */
		private Node tempChild;

		/*-----------------------------------------------------------------
		*   initialize the Node with no children.
		*----------------------------------------------------------------*/
		public Node() {
			// Starting with zero-length arrays rather than null lets findChild and insert use
			// keys.length directly on a new leaf.
			children = new Node[0];
			keys = new byte[0];
			tempChild = null;
		}

		/*------------------------------------------------------------------
		    Lookup a child node based on character key. null if not found
		------------------------------------------------------------------*/
		public final Node findChild(byte key) {
			// Loop over the sorted children comparing the character.
			for (int i=0 ; i<keys.length && keys[i] <= key; i++)
				if (keys[i] == key)
					return children[i];
			// Child not found
			return null;
		}

		/*------------------------------------------------------------------
		   Bubble sort of the children by key, keeping keys and children aligned.
		------------------------------------------------------------------*/
		public final void sortChildren() {
			// Each pass swaps neighbouring out-of-order keys and moves the child with its key, so
			// children[i] always belongs to keys[i]. insert only ever appends one key, so a new
			// key smaller than all n others needs n passes to reach the front, plus one pass that
			// makes no swap. Byte comparison is signed, which is the same order findChild relies
			// on.
			boolean dirty = true;
			int i;
			while (dirty) {
				dirty = false;
				for (i=0 ; i<(keys.length-1) ; i++) {
					if ( keys[i] > keys[i+1]) {
						tempKey = keys[i];
						tempChild = children[i];
						// Swap values
						keys[i] = keys[i+1];
						children[i] = children[i+1];
						keys[i+1] = tempKey;
						children[i+1] = tempChild;
						dirty = true;
					}
				}
			}
		}

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("cb");
		}

		public static void staticSuperCleaningRoutine() {
		}
	}
	/*------------------------------------------------------------------
		Constructor with pre-supplied tokens
		Params: tokens : at most 126 strings, indexed by position
	------------------------------------------------------------------*/
	public ByteTrie(String[] tokens) {
		// At most 126 tokens are allowed
		if (tokens.length > 126)
			System.exit(1);
		// Initialize root node
		root = new Node();
		// Add all tokens to trie
		for (int i=0 ; i<tokens.length ; i++ )
			insert(tokens[i], i);
	}
	/*------------------------------------------------------------------
	       Constructor
	------------------------------------------------------------------*/
	public ByteTrie() {
		// initialize nodes
		root = new Node();
	}

	/*------------------------------------------------------------------
	       Adds the word to the Trie with the given token index. If the word
	       already has a token, the program exits.
	       Params: str : string key
	               tokenIndex : token index
	------------------------------------------------------------------*/
	private final void insert(String str, int tokenIndex) {

		Node newNode;
		Node node = root;

		for (int i=0 ; i < str.length() ; i++) {
			// The cast keeps only the low 8 bits of each char, so the trie expects single-byte
			// characters; two chars with the same low byte share a path.
			byte keyBuf = (byte) str.charAt(i);
			// Navigate path; if none exists, add the node
			if ( (newNode = node.findChild(keyBuf)) == null) {
				// Re-create the keys matrix with one additional element added to end
				byte[] newKeys = new byte[node.keys.length+1];
				// Copy old elements, then add the new, appropriate key
				System.arraycopy(node.keys, 0, newKeys, 0, node.keys.length);
				// keys and children grow by one slot together and the new pair goes at the end.
				// This keeps them the same length until sortChildren puts them back in order.
				node.keys = newKeys;
				node.keys[node.keys.length-1] = keyBuf ;
				// Now deal with the children set.
				Node[] newChildren = new Node[node.children.length+1];
				// Copy old elements, then add the new child
				System.arraycopy(node.children, 0, newChildren, 0, node.children.length);
				node.children = newChildren;
				// Create the new one
				node.children[node.children.length-1] = new Node();
				// The local pointer has to be taken before sorting, because sortChildren can move
				// the new child to another index.
				newNode = node.children[node.children.length-1];
				// Appending breaks the key order, so re-sort
				node.sortChildren();
			} // if (newNode == null)
			// Tokens that share a prefix share nodes: "Accept: " and "Accept-Language: " both pass
			// through the six nodes for "Accept" and split at ':' versus '-'.
			node = newNode;
		} // for
		// To avoid overriding a value we check the one in the leaf node
		if (node.value != -1)
			// If there was one
			System.exit(1);
		// Just set the value
		node.value = tokenIndex;
	}


	/**
	 * Not supported by the trie; always returns null.
	 **/
	public final byte[] encodeToken(int tokenValue)
	{
	  // Encoding is left to another table such as the matcher in HttpDefaults; callers must not
	  // expect bytes from this trie.
	  return null;
	}

	/*------------------------------------------------------------------
	Returns 'longest-matching (-prefix)' token value for byte buf or -1.
	returned value:  -1 if no token was found. Otherwise the token index
	------------------------------------------------------------------*/
	public final int matchToken(byte[]buf, int offset)
	{
		int tokenValue = -1;
		Node node = root;
		Node child;
		int pos = offset;

		// Walk through the trie
		while ( pos < buf.length) {
			// The walk ends at the first byte without a child or at the end of the buffer. If
			// offset is at or past buf.length, the loop never runs and -1 is returned.
			if ((child = node.findChild(buf[pos])) == null)
				break;
			// Else there was a valid child
			else {
				// The value is read only after stepping into a child, so the root's value is never
				// returned.
				node = child;
				// In case we hit a token, remember its value
				if ( node.value != -1)
					tokenValue = node.value;
			}
			// Try next
			pos++;
		}

		return tokenValue;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cc");
	}

	public static void staticSuperCleaningRoutine() {
	}
} // class ByteTrie

/*
 * Defines the API version constants as a Scala Enumeration, each with an integer id equal to its
 * number and a name string such as "v7". Enumeration values compare by id, so callers can use
 * ordinary comparisons: v3 < v12 holds because 3 < 12. APIVersion.values iterates the members in
 * id order.
 */
package zennolia.core.configuration

/**
 * Each Value(id, name) call registers one member when the object is first initialised, and a
 * reused id makes that initialisation fail with a duplicate-id assertion, so each new entry needs
 * a fresh id.
 */
object APIVersion extends Enumeration {

  /**
   * After importing APIVersion._, callers can write APIVersion as a type instead of
   * APIVersion.Value.
   */
  type APIVersion = Value

  /**
   * Lookup by name through withName needs the exact string given here, so withName("v0") returns
   * this member while withName("0") throws NoSuchElementException.
   */
  val v0        = Value(0, "v0")
  val v1        = Value(1, "v1")
  val v2        = Value(2, "v2")
  val v3        = Value(3, "v3")
  val v4        = Value(4, "v4")
  val v5        = Value(5, "v5")
  val v6        = Value(6, "v6")
  val v7        = Value(7, "v7")
  val v8        = Value(8, "v8")
  val v9        = Value(9, "v9")
  val v10       = Value(10, "v10")
  val v11       = Value(11, "v11")
  val v12       = Value(12, "v12")
  val v13       = Value(13, "v13")
  val v14       = Value(14, "v14")
  val v15       = Value(15, "v15")
  val v16       = Value(16, "v16")
  val v17       = Value(17, "v17")
  val v18       = Value(18, "v18")
  val v19       = Value(19, "v19")
  val v20       = Value(20,  "v20")
  val v21       = Value(21,  "v21")
  val v22       = Value(22,  "v22")
  val v23       = Value(23,  "v23")
  val v24       = Value(24,  "v24")
  val v25       = Value(25,  "v25")
  val v26       = Value(26,  "v26")
  val v27       = Value(27,  "v27")
  val v28       = Value(28,  "v28")
  val v29       = Value(29,  "v29")
  val v30       = Value(30,  "v30")
  val v31       = Value(31,  "v31")
  val v32       = Value(32,  "v32")
  val v33       = Value(33,  "v33")
  val v34       = Value(34,  "v34")
  val v35       = Value(35,  "v35")
  val v36       = Value(36,  "v36")
  val v37       = Value(37,  "v37")
  val v38       = Value(38,  "v38")
  val v39       = Value(39,  "v39")
  val v40       = Value(40,  "v40")
  val v41       = Value(41,  "v41")
  val v42       = Value(42,  "v42")
  val v43       = Value(43,  "v43")
  val v44       = Value(44,  "v44")
  val v45       = Value(45,  "v45")
  val v46       = Value(46,  "v46")
  val v47       = Value(47,  "v47")
  val v48       = Value(48,  "v48")
  val v49       = Value(49,  "v49")
  val v50       = Value(50,  "v50")
  val v51       = Value(51,  "v51")
  val v52       = Value(52,  "v52")
  val v53       = Value(53,  "v53")
  val v54       = Value(54,  "v54")
  val v55       = Value(55,  "v55")
  val v56       = Value(56,  "v56")
  val v57       = Value(57,  "v57")
  val v58       = Value(58,  "v58")
  val v59       = Value(59,  "v59")
  val v60       = Value(60,  "v60")
  val v61       = Value(61,  "v61")
  val v62       = Value(62,  "v62")
  val v63       = Value(63,  "v63")
  val v64       = Value(64,  "v64")
  val v65       = Value(65,  "v65")
  val v66       = Value(66,  "v66")
  val v67       = Value(67,  "v67")
  val v68       = Value(68,  "v68")
  val v69       = Value(69,  "v69")
  val v70       = Value(70,  "v70")
  val v71       = Value(71,  "v71")
  val v72       = Value(72,  "v72")
  val v73       = Value(73,  "v73")
  val v74       = Value(74,  "v74")
  val v75       = Value(75,  "v75")
  val v76       = Value(76,  "v76")
  val v77       = Value(77,  "v77")
  val v78       = Value(78,  "v78")
  val v79       = Value(79,  "v79")
  val v80       = Value(80,  "v80")
  val v81       = Value(81,  "v81")
  val v82       = Value(82,  "v82")
  val v83       = Value(83,  "v83")
  val v84       = Value(84,  "v84")
  val v85       = Value(85,  "v85")
  val v86       = Value(86,  "v86")
  val v87       = Value(87,  "v87")
  val v88       = Value(88,  "v88")
  val v89       = Value(89,  "v89")
  val v90       = Value(90,  "v90")
  val v91       = Value(91,  "v91")
  val v92       = Value(92,  "v92")
  val v93       = Value(93,  "v93")
  val v94       = Value(94,  "v94")
  val v95       = Value(95,  "v95")
  val v96       = Value(96,  "v96")
  val v97       = Value(97,  "v97")
  val v98       = Value(98,  "v98")
  val v99       = Value(99,  "v99")
  /**
   * Ids 0 to 100 have no gaps, so apply(n) returns vn for any n in that range, while apply(101)
   * throws NoSuchElementException.
   */
  val v100      = Value(100, "v100")



  /**
   * Its id is the largest Int, so it compares greater than every other member. Its name is
   * "maxValue", so withName("maxValue") finds it but withName("vMaxVersion") throws.
   */
  val vMaxVersion = Value(Int.MaxValue, "maxValue")
}

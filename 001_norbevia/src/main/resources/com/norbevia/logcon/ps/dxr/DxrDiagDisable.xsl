<?xml version="1.0" encoding="UTF-8"?>
<!-- Diagnostics: holds every dispatcher logger at ERROR with a recursive com.norbevia category -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="category[@name='com.norbevia'][string-length(@recursive) &gt; 0]"/>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <category name="com.norbevia" priority="ERROR" recursive="true"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
